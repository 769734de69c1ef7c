/*
 * Retrofit callback whose success and failure handlers are both empty, so any call result passed
 * to it is ignored.
 */
package app.network2;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Retrofit请求回调
 *
 */
public class ApiCallback<T> implements Callback<T> {
    @Override
    public void onResponse(Call<T> call, Response<T> response) {
    }

    @Override
    public void onFailure(Call<T> call, Throwable throwable) {
    }
}
