package com.draletix.backend.base;

import com.google.gson.Gson;

import java.io.IOException;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;
import timber.log.Timber;

/**
 * Builds the Retrofit service and runs its calls synchronously. The scalars converter comes
 * first so Call<String> gets the raw body; everything else is read as Gson JSON.
 */
public abstract class BaseApiClient<T> {
    private static final Gson gson = new Gson();

    protected T service;

    /**
     * url is the base of the relative endpoint paths, e.g. "http://host/".
     */
    protected void createService(Class<T> serviceClass, String url) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(url)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();
        service = retrofit.create(serviceClass);
    }

    /**
     * Blocks until the response arrives and returns its body. An HTTP error throws with the
     * error body parsed as SmartToyApiError; an I/O failure throws with no api error.
     */
    protected <R> R executeSync(Call<R> call) throws SmartToyException {
        Response<R> response;
        try {
            response = call.execute();
        } catch (IOException e) {
            Timber.w(e, "API %s failed", call.request().url());
            throw new SmartToyException(e);
        }
        if (response.isSuccessful()) {
            return response.body();
        }

        SmartToyApiError apiError = null;
        String errorText = null;
        try (ResponseBody errorBody = response.errorBody()) {
            if (errorBody != null) {
                errorText = errorBody.string();
                apiError = gson.fromJson(errorText, SmartToyApiError.class);
            }
        } catch (Throwable t) {
            Timber.w(t);
        }
        Timber.w("API %s error %d: %s", call.request().url(), response.code(), errorText);
        throw new SmartToyException("HTTP " + response.code() + ": " + errorText, apiError);
    }
}
