package com.evtetec.datg.nebula.profile.model

import com.evtetec.datg.nebula.config.model.BaseModel
import org.json.JSONObject

/**
 * Answer of the personalization list services (favorites, history, watch list, video progress).
 * No caller reads its content yet, so nothing is parsed.
 */
class UserProfile(@Suppress("UNUSED_PARAMETER") json: JSONObject) : BaseModel()
