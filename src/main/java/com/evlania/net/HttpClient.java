/*
 * Lazily builds and caches two shared OkHttp clients. One has short timeouts for general requests.
 * The other adds Accept and Client-ID headers to every request through an interceptor and allows
 * longer timeouts. Each getter builds its client on the first call and returns that same instance
 * afterwards.
 */
package com.evlania.net;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HttpClient {

	private static OkHttpClient PUBLIC_CLIENT;
	private static OkHttpClient TWITCH_CLIENT;

	public static OkHttpClient getPublic() {
		if (PUBLIC_CLIENT == null) {
			OkHttpClient.Builder builder = new OkHttpClient.Builder();

			builder.connectTimeout(6, TimeUnit.SECONDS);
			builder.writeTimeout(3, TimeUnit.SECONDS);
			builder.readTimeout(3, TimeUnit.SECONDS);

			PUBLIC_CLIENT = builder.build();
		}

		return PUBLIC_CLIENT;
	}

	public static OkHttpClient getTwitchClient() {
		if (TWITCH_CLIENT == null) {
			OkHttpClient.Builder builder = new OkHttpClient.Builder();

			builder.addInterceptor(new Interceptor() {
				@Override
				public Response intercept(Chain chain) throws IOException {
					Request original = chain.request();

					// Headers go onto a copy made by newBuilder, so the caller's original Request
					// is left unchanged.
					Request request = original.newBuilder()
							.addHeader("Accept", "application/vnd.twitchtv.v3+json")
							.addHeader("Client-ID", "YOUR_TWITCH_CLIENT_ID")
							.build();

					return chain.proceed(request);
				}
			});

			builder.connectTimeout(10, TimeUnit.SECONDS);
			builder.writeTimeout(6, TimeUnit.SECONDS);
			builder.readTimeout(6, TimeUnit.SECONDS);

			TWITCH_CLIENT = builder.build();
		}

		return TWITCH_CLIENT;
	}
}
