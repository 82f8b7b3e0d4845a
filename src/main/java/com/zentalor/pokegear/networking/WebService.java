/*
 * Sends JSON HTTP requests through one shared Volley queue and reports results through
 * WebServiceAction callbacks. request serializes the body, maps the method name to a Volley
 * constant and queues a JsonRequest whose reply is decoded to a string, then parsed into a
 * JSONObject, JSONArray or plain string before success is called. Errors become a VolleyError
 * carrying the response body, or a timeout message when no response arrived.
 */
package com.zentalor.pokegear.networking;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.android.volley.toolbox.Volley;
import com.zentalor.pokegear.Pokegear;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebService {
	/**
	 * Created on the first request and reused for all later ones.
	 */
	private RequestQueue queue;

	public interface WebServiceAction {
		void success(Object object);
		void failed(VolleyError error);
	}

	public void request(final Context context, String method, final String url, Object params, final WebServiceAction completion) {
		if (null == queue) {
			// Built from the app-wide context from Pokegear rather than the caller's context, so
			// the queue holds no Activity.
			queue = Volley.newRequestQueue(Pokegear.getAppContext());
		}

		Log.d("Request", url);

		String parameters = null;
		// Only JSONObject and JSONArray bodies are serialized; any other object leaves the body
		// null.
		if (null != params) {
			if (params instanceof JSONObject) {
				parameters = params.toString();
			} else if (params instanceof JSONArray) {
				parameters = params.toString();
			}

			Log.d("Parameters", parameters);
		}

		// Any method name other than the four below, GET included, maps to GET.
		Integer httpMethod = Request.Method.GET;

		switch (method) {
			case "POST":
				httpMethod = Request.Method.POST;
				break;
			case "PUT":
				httpMethod = Request.Method.PUT;
				break;
			case "PATCH":
				httpMethod = Request.Method.PATCH;
				break;
			case "DELETE":
				httpMethod = Request.Method.DELETE;
				break;
			default:
				break;
		}

		Request<String> jsRequest = new JsonRequest<String>(httpMethod, url, parameters, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Log.d("Response", "Data:" + response);
				Object object;

				// Parsing falls through object, then array, then plain text with double quotes
				// removed; e.g. a quoted "ok" body arrives as ok.
				try {
					object = new JSONObject(response);
				} catch (JSONException e) {
					try {
						object = new JSONArray(response);
					} catch (JSONException e1) {
						object = response.replace("\"", "");
					}
				}

				if (null != completion) {
					completion.success(object);
				}
			}
		}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {

					// With a server reply, the error message becomes the raw response body text.
					if(error.networkResponse != null) {
						VolleyError err = new VolleyError(new String(error.networkResponse.data));

						Log.d("Error", "Message: " + err.getLocalizedMessage());

						if(error.networkResponse.statusCode == 403) {
							if (context instanceof Activity) {
							}
						}

						if (null != completion) {
							completion.failed(err);
						}
					} else {
						// Every failure without a response, lost connectivity included, is
						// reported as a timeout.
						Log.d("Error", "Timed Out");

						VolleyError err = new VolleyError("Request timed out.");

						if (null != completion) {
							completion.failed(err);
						}
					}
				}
			}) {
			@Override
			protected Response<String> parseNetworkResponse(NetworkResponse response)
			{
				Response<String>parsedResponse = null;
				// Decodes the bytes with the charset named in the response headers and applies the
				// reply's cache headers.
				try {
					String jsonString =
							new String(response.data,
									HttpHeaderParser.parseCharset(response.headers));
					parsedResponse = Response.success(jsonString,
							HttpHeaderParser.parseCacheHeaders(response));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				return parsedResponse;
			}

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> params = new HashMap<>();
				params.put("Content-Type", "application/json");
				params.put("User-Agent", "Android App");

				return params;
			}
		};

		// 60000 ms initial timeout per attempt, with Volley's default retry count and backoff
		// multiplier.
		jsRequest.setRetryPolicy(new DefaultRetryPolicy(
				60000,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

		queue.add(jsRequest);
	}
}
