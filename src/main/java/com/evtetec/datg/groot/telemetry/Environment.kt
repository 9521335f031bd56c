/*
 * Lists the build environments; appEnvironment maps each to a one-digit string code, from "1" for
 * PROD to "5" for DEV.
 */
package com.evtetec.datg.groot.telemetry

enum class Environment {
    PROD { override fun appEnvironment(): String = "1" },
    STAGING { override fun appEnvironment(): String = "2" },
    QA { override fun appEnvironment(): String = "3" },
    TEST { override fun appEnvironment(): String = "4" },
    DEV { override fun appEnvironment(): String = "5" };

    abstract fun appEnvironment(): String
}
