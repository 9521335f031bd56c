package com.evtetec.datg.nebula.presentation.model

import com.evtetec.datg.nebula.config.model.BaseModel
import org.json.JSONObject

/**
 * Answer of the "mvpdpicker" web service. No caller reads its content yet, so nothing is parsed.
 */
class MvpdPicker(@Suppress("UNUSED_PARAMETER") json: JSONObject) : BaseModel()
