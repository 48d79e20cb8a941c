/*
 * Retrofit converter factory that looks up a Gson TypeAdapter for each requested type and wraps it
 * in this package's own request and response converters. The response converter unwraps a status
 * envelope.
 */
package com.bravolin.base.library.gson;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Retrofit的Gson转化器
 */
public class FamCallGsonConverterFactory extends Converter.Factory {
	/**
	 * Create an instance using a default {@link Gson} instance for conversion.
	 */
	public static FamCallGsonConverterFactory create() {
		// A Gson with default settings, meaning no custom adapters or naming policies.
		return create(new Gson());
	}

	/**
	 * Create an instance using {@code gson} for conversion.
	 */
	public static FamCallGsonConverterFactory create(Gson gson) {
		// Rejects null when the factory is created instead of failing at the first conversion.
		if (gson == null) throw new NullPointerException("gson == null");
		return new FamCallGsonConverterFactory(gson);
	}

	private final Gson gson;

	private FamCallGsonConverterFactory(Gson gson) {
		this.gson = gson;
	}

	@Override
	public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
		// Returns a converter for every type and never null; Retrofit asks factories in order, so
		// any factory added after this one is never consulted for bodies.
		TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
		return new FamCallGsonResponseBodyConverter<>(adapter);
	}

	@Override
	public Converter<?, RequestBody> requestBodyConverter(Type type,
														  Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
		TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
		return new FamCallGsonRequestBodyConverter<>(gson, adapter);
	}
}
