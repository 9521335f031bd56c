package com.evtetec.datg.nebula.presentation.param

import com.evtetec.datg.nebula.config.model.BaseParams

/**
 * Parameters of the "mvpdpicker" web service; brand and device are added by Rocket.build.
 */
class MvpdPickerParams : BaseParams()
