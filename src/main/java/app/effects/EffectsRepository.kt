/*
 * Fetches up to 200 effects for an account from the remote repository and publishes them through
 * one LiveData. observeEffects starts a fetch and returns that LiveData at once. When the callback
 * brings a non-empty list, the cached effects list is replaced and passed to updateEffects.
 * updateEffects then hands the list to dataLoadObserve and posts it to the LiveData. One instance
 * is shared through getInstance.
 */
package app.effects

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import io.calrerex.messenger.helpers.DebugLog
import network.VolleyErrorWrapper
import remote.EffectsListener
import remote.RemoteRepository
import org.calrerex.sdk.requests.SSEStream
import org.calrerex.sdk.responses.effects.EffectResponse

class EffectsRepository private constructor(private val remoteRepository: RemoteRepository) {

    private var effectsStream: SSEStream<EffectResponse>? = null
    private var effects = arrayListOf<EffectResponse>()
    private var effectsLiveData = MutableLiveData<ArrayList<EffectResponse>?>()

    /**
     * Must be assigned before a non-empty fetch result arrives, because updateEffects reads it.
     */
    lateinit var dataLoadObserve: VolleyErrorWrapper

    private fun fetchEffects(listener: EffectsListener?, accountID: String) {
        closeStream()

        remoteRepository.fetchEffects(
            cursor = "", limit = 200, object : EffectsListener {
                override fun onEffectsReceived(list: ArrayList<EffectResponse>?) {
                    DebugLog.log("fetched ${list?.size} effects")

                    list?.let {
                        // A null or empty result leaves the cached list and the LiveData
                        // unchanged.
                        if (it.isNotEmpty()) {
                            effects.clear()
                            effects.addAll(it)

                            // Passes the cached list itself, so the LiveData holds the same object
                            // that later fetches clear and refill.
                            listener?.onEffectsReceived(effects)
                        }
                    }
                }
            }, header = accountID
        )
    }

    private fun updateEffects(list: ArrayList<EffectResponse>) {
        dataLoadObserve.setData(list)

        effectsLiveData.postValue(list)
    }

    fun closeStream() {
        effectsStream?.let {
            it.close()
            DebugLog.log("Closing the stream")
        }
    }

    fun observeEffects(header: String): LiveData<ArrayList<EffectResponse>?> {
        fetchEffects(object : EffectsListener {
            override fun onEffectsReceived(list: ArrayList<EffectResponse>?) {
                list?.let {
                    updateEffects(it)
                }
            }
        }, header)
        return effectsLiveData
    }

    fun reset() {
    }

    companion object {
        private var instance: EffectsRepository? = null

        fun getInstance(): EffectsRepository {
            if (instance == null) {
                instance = EffectsRepository(RemoteRepository())
            }
            return instance as EffectsRepository
        }
    }
}
