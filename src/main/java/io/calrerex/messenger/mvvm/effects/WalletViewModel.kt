/*
 * Holds the wallet's effects list and account as LiveData for the UI; both are filled by
 * callbacks, not by return values. forceRefresh and getAct each build a JSON header holding the
 * content type, the Authorization token for the current mode and the app version. forceRefresh
 * passes that header to EffectsRepository.observeEffects on an anko background thread. getAct
 * registers this object with the repository and with ActivityTracker, and gives the tracker the
 * header and itself as listener. setData and loadedData post results into effectsList and account,
 * and showDialog forwards to dialogManager.
 */
package io.calrerex.messenger.mvvm.effects

import android.annotation.SuppressLint
import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import org.json.JSONException
import json.JsonRequestBody

import listeners.DialogManager
import network.VolleyErrorWrapper
import listeners.WalletDataListener

import tracker.ActivityTracker

import app.effects.EffectsRepository

import io.calrerex.messenger.helpers.AppUtils
import io.calrerex.messenger.models.SharedPreferencesHandler

import org.jetbrains.anko.doAsync
import org.calrerex.sdk.responses.AccountResponse
import org.calrerex.sdk.responses.effects.EffectResponse

class WalletViewModel : AndroidViewModel, WalletDataListener, DialogManager, VolleyErrorWrapper
{
    constructor(application: Application):super(application)
    {
        context = application
        effectsRepository = EffectsRepository.getInstance()
    }
    // lateinit, so showDialog throws UninitializedPropertyAccessException if it runs before a
    // caller assigns this.
    @SuppressLint("StaticFieldLeak")
    lateinit var dialogManager: DialogManager
    val context: Application
    var effectsList = MutableLiveData<ArrayList<EffectResponse>>()
    private val effectsRepository: EffectsRepository
    var account = MutableLiveData<AccountResponse>()

    fun getEffects() : LiveData<ArrayList<EffectResponse>>
    {
        // The refresh only starts asynchronous work, so the LiveData returned here may still hold
        // an old or null value until setData posts new data.
        forceRefresh()
        return effectsList
    }
    fun newNonce(nonce:String,type:Int)
    {

    }
    fun forceRefresh()
    {
        var memory = SharedPreferencesHandler(context)
        var header = JsonRequestBody()
        try
        {
            header.addHeader("Content-Type","application/json")
            // Real and test mode keep separate tokens, and the header carries the one for the
            // current mode. A JSONException skips any headers not yet added.
            if( AppUtils.isRealMode())
                header.addHeader("Authorization",memory.loadTokenReal())
            else
                header.addHeader("Authorization",memory.loadTokenTest())
            header.addHeader("platform-version", AppUtils.getAppVersion(context))
        }catch (e : JSONException)
        {
            e.printStackTrace()
        }

        doAsync {
            // The observer lambda does not write effectsList; in this class only setData does
            // that.
            effectsRepository.observeEffects(header.toString()).observeForever {
                it
            }
        }

    }

    fun getAct()
    {
        effectsRepository.dataLoadObserve = this
        ActivityTracker.register(this)
        var memory = SharedPreferencesHandler(context)
        var header = JsonRequestBody()
        try {
            header.addHeader("Content-Type","application/json")
            if( AppUtils.isRealMode())
            header.addHeader("Authorization",memory.loadTokenReal())
            else
                header.addHeader("Authorization",memory.loadTokenTest())
            header.addHeader("platform-version", AppUtils.getAppVersion(context))
        }catch (e : JSONException)
        {
            e.printStackTrace()
        }
        // The tracker gets the header as a JSON string, built the same way as in forceRefresh.
        ActivityTracker.setHeader(header.toString())

        ActivityTracker.setListener(this)
    }
    override fun setData(data: ArrayList<EffectResponse>) {
        // postValue hands the value to the main thread, so it may be called from any thread; if
        // several posts arrive before that runs, observers see only the last one.
        effectsList.postValue(data)
    }

    override fun loadedData(data: AccountResponse)
    {
        account.postValue(data)
    }

    override fun showDialog() {
        dialogManager.showDialog()
    }

}
