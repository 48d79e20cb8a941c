/*
 * Reads the whole body as one JSON object and takes msgCode (0 if absent) and message from it. It
 * throws ErrorException with both values unless the code equals 1024. On success it decodes the
 * "data" member when that member is an object, and otherwise decodes the whole response text.
 */
package com.bravolin.base.library.gson;

import com.bravolin.base.library.entity.ErrorException;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.TypeAdapter;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Converter;

/**
 * 自定义响应返回的数据转化器
 */
public class FamCallGsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {
	private final TypeAdapter<T> adapter;

	public FamCallGsonResponseBodyConverter(TypeAdapter<T> adapter) {
		this.adapter = adapter;
	}

	@Override
	public T convert(ResponseBody value) throws IOException {
		// string() consumes the body, so the text is kept here and reused for the fallback decode.
		String response = value.string();
		// A top-level array or primitive makes getAsJsonObject throw, so only object envelopes are
		// accepted.
		JsonObject jsonObject = new JsonParser().parse(response).getAsJsonObject();
		JsonPrimitive codePri = jsonObject.getAsJsonPrimitive("msgCode");
		// A missing msgCode leaves 0, which is not 1024, so such a response always ends in
		// ErrorException.
		int code = 0;
		if (codePri != null) {
			code = codePri.getAsInt();
		}
		JsonElement jsonElement = jsonObject.get("message");
		String message = null;
		if (jsonElement != null) {
			message = jsonElement.getAsString();
		}

		if (code != 1024) {
			throw new ErrorException(code, message);
		} else {
			JsonElement dataObject = jsonObject.get("data");
			// For example, {"msgCode":1024,"data":{"id":1}} passes {"id":1} to the adapter, while
			// "data":[1] or a missing data member passes the full envelope text instead.
			if (dataObject != null && dataObject.isJsonObject()) {
				String data = jsonObject.get("data").toString();
				return adapter.fromJson(data);
			} else {
				return adapter.fromJson(response);
			}
		}
	}
}
