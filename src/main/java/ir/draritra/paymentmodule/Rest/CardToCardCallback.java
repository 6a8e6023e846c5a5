package ir.draritra.paymentmodule.Rest;

import retrofit2.Call;
import retrofit2.Callback;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.internal.Primitives;
import com.google.gson.internal.bind.JsonTreeReader;

import ir.draritra.paymentmodule.Screen.CardToCard.CardResults;

import retrofit2.Response;

/**
 * Turns a card to card response into a CardResults. Any response.code() below 300 goes to
 * onSuccess without checking a result code.
 */
public final class CardToCardCallback implements Callback<JsonObject> {
    final RestCallbacks.CardToCardCallback callback;

    public CardToCardCallback(RestCallbacks.CardToCardCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onFailure(Call<JsonObject> call, Throwable t) {
        callback.onBankListError();
    }

    @Override
    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
        if (response.code() < 300) {
            // parse the raw JSON body into the card to card result
            Gson gson = new Gson();
            JsonElement body = response.body();
            // A null response.body() leaves the result null instead of parsing it.
            Object result = body == null ? null : gson.fromJson(new JsonTreeReader(body), CardResults.class);
            callback.onBankListReceived(Primitives.wrap(CardResults.class).cast(result));
        } else {
            callback.onBankListError();
        }
    }
}
