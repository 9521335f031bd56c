/*
 * Rx operators that turn a Response stream into org.json values or into model objects. Each model
 * class must have a public constructor that takes one JSONObject. A null body or bad JSON throws
 * inside map, so the stream ends with onError rather than a crash.
 */
package com.evtetec.datg.rocket

import org.json.JSONArray
import org.json.JSONObject
import rx.Observable

fun Observable<Response>.json(): Observable<JSONObject> =
    map { JSONObject(it.body ?: throw RocketException("Response body is null: $it")) }

fun Observable<Response>.jsonArray(): Observable<JSONArray> =
    map { JSONArray(it.body ?: throw RocketException("Response body is null: $it")) }

fun <T> Observable<Response>.model(clazz: Class<T>): Observable<T> =
    json().map { clazz.getConstructor(JSONObject::class.java).newInstance(it) }

/**
 * The model is built and passed to func. The original Response is then emitted unchanged, so the
 * chain can go on using it.
 */
fun <T: Any> Observable<Response>.model(clazz: Class<T>, func: (T) -> Unit): Observable<Response> =
    map {
        val json = JSONObject(it.body ?: throw RocketException("Response body is null: $it"))
        val model = clazz.getConstructor(JSONObject::class.java).newInstance(json)
        func(model)
        it
    }

fun <T> Observable<Response>.models(clazz: Class<T>): Observable<List<T>> =
    jsonArray().map {
        val models = mutableListOf<T>()
        for (i in 0 until it.length()) {
            val model = clazz.getConstructor(JSONObject::class.java).newInstance(it.getJSONObject(i))
            models.add(model)
        }
        models as List<T>
    }

/**
 * Use this when the body is an object that wraps an array. func picks the array, e.g. {
 * it.getJSONArray("items") }, and each element becomes one model.
 */
fun <T> Observable<Response>.models(clazz: Class<T>, func: (JSONObject) -> JSONArray): Observable<List<T>> =
    json().map {
        val array = func(it)
        val models = mutableListOf<T>()
        for (i in 0 until array.length()) {
            val model = clazz.getConstructor(JSONObject::class.java).newInstance(array.getJSONObject(i))
            models.add(model)
        }
        models as List<T>
    }
