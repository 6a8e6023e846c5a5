/*
 * Builds and reads the JSON messages two peers exchange to open, pay through, settle and reject a
 * channel held in three shared accounts, gm, gma and gmb, and builds the ledger transactions those
 * messages carry as base64 envelopes. Each create method writes the channel with toJson under
 * chanelInfo, adds a type tag and up to five envelopes under T1 to T5, and most sign at least one
 * envelope through signForChannel with the device's current account key. A receiver passes the raw
 * text to dispatchMessage, which rebuilds the channel with parseChannel and hands it, with the raw
 * text, to the RoomEventHandler callback chosen by type. The parse and sign helpers at the end
 * then pull single envelopes out of that text. Every build and decode uses the network that
 * HorizonClient.networkOf returns for the shared preferences field.
 */
package app.network

import android.content.Context
import android.util.Log

import org.json.JSONException
import json.JsonRequestBody

import io.calrerex.messenger.WalletApplication
import io.calrerex.messenger.database.tables.room.RoomChannelModel
import io.calrerex.messenger.database.tables.room.TransactionRecord
import io.calrerex.messenger.helpers.AppUtils
import io.calrerex.messenger.helpers.DebugLog
import io.calrerex.messenger.models.SharedPreferencesHandler

import java.io.IOException
import java.math.BigDecimal

import org.calrerex.sdk.AbstractTransaction
import org.calrerex.sdk.AccountMergeOperation
import org.calrerex.sdk.Asset
import org.calrerex.sdk.AssetTypeNative
import org.calrerex.sdk.BumpSequenceOperation
import org.calrerex.sdk.ChangeTrustAsset
import org.calrerex.sdk.ChangeTrustOperation
import org.calrerex.sdk.KeyPair
import org.calrerex.sdk.Memo
import org.calrerex.sdk.Operation
import org.calrerex.sdk.PaymentOperation
import org.calrerex.sdk.SetOptionsOperation
import org.calrerex.sdk.TimeBounds
import org.calrerex.sdk.Transaction
import org.calrerex.sdk.responses.AccountResponse

import pp.NetworkConfig
import pp.NetworkProvider

import app.ui.AccountKeys
import app.net.RoomEventHandler
import security.crypto.KeyStoreHelper

/**
 * Keeps no channel state of its own: channel data comes in through arguments or message text, and
 * signing keys are loaded afresh inside signForChannel on each call.
 */
object PaymentChannelMessages {

    /**
     * Every message stores its kind under this key, and dispatchMessage compares the value with
     * ==, so sender and receiver must use identical strings.
     */
    private const val typeKey = "type"
    private const val agreementType = "agreement"
    /**
     * These type values are matched literally, so their exact spelling, including acceptChanel and
     * acceptResponseChanel, is part of the message format.
     */
    private const val acceptChannelType = "acceptChanel"
    private const val acceptResponseChannelType = "acceptResponseChanel"
    private const val rejectType = "reject"
    private const val payment1Type = "payment1"
    private const val payment2Type = "payment2"
    private const val payment3Type = "payment3"
    private const val payment4Type = "payment4"
    private const val agreementCheckerType = "agreementChecker"
    private const val transactionSettlementType = "transactionSettlement"
    private const val settlementResponseType = "settlementResponse"
    private const val settlementMergeType = "settlementMerge"

    /**
     * Written by createSettlementResponseMessage and read by isOk, which accepts only the exact
     * string "1" as true.
     */
    private const val isOkKey = "isOk"
    /**
     * Holds the channel as written by toJson; dispatchMessage reads it for every type it handles,
     * so each of those messages must include it.
     */
    private const val channelInfoKey = "chanelInfo"

    /**
     * Slots for base64 transaction envelopes. Which transaction sits in which slot depends on the
     * message type, as createPayment1Message shows, so a slot number does not name one fixed
     * transaction.
     */
    private const val transaction1Key = "T1"
    private const val transaction2Key = "T2"
    private const val transaction3Key = "T3"
    private const val transaction4Key = "T4"
    private const val transaction5Key = "T5"
    /**
     * Share volumes travel as decimal strings so that BigDecimal can parse them without
     * floating-point rounding.
     */
    private const val creatorShareVolumeKey = "creatorShareVolume"
    private const val joinerShareVolumeKey = "joinerShareVolume"

    /**
     * One handler shared by every call to HorizonClient.networkOf, so all transactions built or
     * decoded here use the same network setting.
     */
    private val preferences = SharedPreferencesHandler(null)


    /**
     * Reads exactly the 25 keys that toJson writes, each as a string; sequence numbers and share
     * volumes stay as text until a caller converts them. A chanelInfo object that lacks any of
     * these keys fails here, which the method declares as JSONException.
     */
    @Throws(JSONException::class)
    private fun parseChannel(json: JsonRequestBody): RoomChannelModel {
        val channel = RoomChannelModel()
        channel.id = json.getString("id")
        channel.name = json.getString("name")
        channel.creatorPublic = json.getString("creator_public")
        channel.joinerPublic = json.getString("joiner_public")
        channel.paymentDuration = json.getString("payment_duration")
        channel.totalDuration = json.getString("total_duration")
        channel.capacity = json.getString("capacity")
        channel.assetShortCode = json.getString("asset_short_code")
        channel.assetIssuer = json.getString("asset_issuer")
        channel.createdAt = json.getString("created_at")
        channel.creatorShareVolume = json.getString("creator_share_volume")
        channel.joinerShareVolume = json.getString("joiner_share_volume")
        channel.gmPub = json.getString("gm_pub")
        channel.gmaPub = json.getString("gma_pub")
        channel.gmbPub = json.getString("gmb_pub")
        channel.state = json.getString("state")
        channel.agreement = json.getString("agreement")
        channel.creatorNextBumpSn = json.getString("creator_next_bump_sn")
        channel.creatorNextMergeSn = json.getString("creator_next_merge_sn")
        channel.joinerNextBumpSn = json.getString("joiner_next_bump_sn")
        channel.joinerNextMergeSn = json.getString("joiner_next_merge_sn")
        channel.isOwner = json.getString("is_owner")
        channel.currentSeqGm = json.getString("current_seq_gm")
        channel.currentSeqGma = json.getString("current_seq_gma")
        channel.currentSeqGmb = json.getString("current_seq_gmb")
        return channel
    }

    /**
     * Writes all 25 fields and replaces null with an empty string, so the receiver's parseChannel
     * always finds each key. After one round trip, a null field therefore arrives as "". Callers
     * that run toLong or BigDecimal on such a field then throw NumberFormatException rather than
     * failing a null check.
     */
    @Throws(JSONException::class)
    private fun toJson(chanel: RoomChannelModel): JsonRequestBody {
        val chanelJson = JsonRequestBody()
        chanelJson.put("id", chanel.id ?: "")
        chanelJson.put("name", chanel.name ?: "")
        chanelJson.put("creator_public", chanel.creatorPublic ?: "")
        chanelJson.put("joiner_public", chanel.joinerPublic ?: "")
        chanelJson.put("payment_duration", chanel.paymentDuration ?: "")
        chanelJson.put("total_duration", chanel.totalDuration ?: "")
        chanelJson.put("capacity", chanel.capacity ?: "")
        chanelJson.put("asset_short_code", chanel.assetShortCode ?: "")
        chanelJson.put("asset_issuer", chanel.assetIssuer ?: "")
        chanelJson.put("created_at", chanel.createdAt ?: "")
        chanelJson.put("creator_share_volume", chanel.creatorShareVolume ?: "")
        chanelJson.put("joiner_share_volume", chanel.joinerShareVolume ?: "")
        chanelJson.put("gm_pub", chanel.gmPub ?: "")
        chanelJson.put("gma_pub", chanel.gmaPub ?: "")
        chanelJson.put("gmb_pub", chanel.gmbPub ?: "")
        chanelJson.put("state", chanel.state ?: "")
        chanelJson.put("agreement", chanel.agreement ?: "")
        chanelJson.put("creator_next_bump_sn", chanel.creatorNextBumpSn ?: "")
        chanelJson.put("creator_next_merge_sn", chanel.creatorNextMergeSn ?: "")
        chanelJson.put("joiner_next_bump_sn", chanel.joinerNextBumpSn ?: "")
        chanelJson.put("joiner_next_merge_sn", chanel.joinerNextMergeSn ?: "")
        chanelJson.put("is_owner", chanel.isOwner ?: "")
        chanelJson.put("current_seq_gm", chanel.currentSeqGm ?: "")
        chanelJson.put("current_seq_gma", chanel.currentSeqGma ?: "")
        chanelJson.put("current_seq_gmb", chanel.currentSeqGmb ?: "")
        return chanelJson
    }

    /**
     * Signs with the key pair of the first keystore alias only. That key pair decrypts the current
     * account's encrypted seed and, if one is stored, its encrypted passphrase, and the rebuilt
     * key signs the transaction. apply signs the passed object itself and returns that same
     * object. An empty alias list makes first() throw NoSuchElementException, and a missing seed
     * or key pair fails at !!.
     */
    private fun signForChannel(
            transaction: Transaction,
            context: Context
    ): Transaction {
        val keyStoreHelper = KeyStoreHelper(context)
        val aliases = keyStoreHelper.listAliases()
        val chosenAccount = aliases.first()
        val pair = AccountKeys.loadKeyPair(context, chosenAccount)

        val accountSeed = WalletApplication.accountStore().getEncryptedSeed(AppUtils.currentAccount())
        val seedPhrase = AccountKeys.decryptPhrase(accountSeed!!, pair!!)
        val accountSeed2 = WalletApplication.accountStore().getEncryptedPassphrase(AppUtils.currentAccount())
        // The word count sets the last toStellarKeyPair argument. A 12-word phrase gives true; a
        // seed with no spaces splits into a single word and gives false.
        val words: List<String> = seedPhrase.split(" ")
        return transaction.apply {
            sign(
                AccountKeys.toStellarKeyPair(
                    seedPhrase,
                    accountSeed2?.let {
                        AccountKeys.decryptPhrase(it, pair)
                    },
                    words.size > 3
                )
            )
        }
    }

    /**
     * Public entry point to signForChannel for callers outside this object; like it, this signs
     * the given transaction in place and returns it.
     */
    fun signTransaction(t: Transaction, context: Context): Transaction {
        return signForChannel(t, context)
    }

    //agreement message
    fun createAgreementMessage(
            chanel: RoomChannelModel,
            response: AccountResponse,
            context: Context
    ): String {
        // One timestamp feeds every time bound in this method. With a time of 1000, each window
        // runs from 1000 to 2000, except T3, whose lower bound comes from totalDuration.
        val time = NetworkProvider.create(NetworkConfig.DEFAULT).timestamp

        // "PMN" is the only code treated as the native asset; any other code builds an issued
        // asset from assetShortCode and assetIssuer. The same test recurs in the methods below, so
        // native channels must carry exactly this code.
        val asset = if (chanel.assetShortCode.equals("PMN")) {
            AssetTypeNative()
        } else {
            Asset.createNonNativeAsset(chanel.assetShortCode, chanel.assetIssuer)
        }

        //t1
        val gmSetOpT1 = SetOptionsOperation.Builder()
                .setSourceAccount(chanel.gmPub)
                .setSigner(
                        KeyPair.fromAccountId(chanel.joinerPublic).xdrSignerKey,
                        1
                )
                .setLowThreshold(2)
                .setMediumThreshold(2)
                .setHighThreshold(2)
                .build()
        // Together with gmSetOpT1 above, these add joinerPublic as a weight-1 signer and set all
        // three thresholds to 2 on gm, gma and gmb. They are built here but added only to t4.
        val gmaSetOpT1 = SetOptionsOperation.Builder()
                .setSourceAccount(chanel.gmaPub)
                .setSigner(
                        KeyPair.fromAccountId(chanel.joinerPublic).xdrSignerKey,
                        1
                )
                .setLowThreshold(2)
                .setMediumThreshold(2)
                .setHighThreshold(2)
                .build()
        val gmbSetOpT1 = SetOptionsOperation.Builder()
                .setSourceAccount(chanel.gmbPub)
                .setSigner(
                        KeyPair.fromAccountId(chanel.joinerPublic).xdrSignerKey,
                        1
                )
                .setLowThreshold(2)
                .setMediumThreshold(2)
                .setHighThreshold(2)
                .build()
        // T1 bumps gm's sequence to currentSeqGm + 99, and T2 below bumps it to + 101; with
        // currentSeqGm 500, the targets are 599 and 601. Both transactions are built on gm from
        // that same stored currentSeqGm.
        val bumpSeqOpT1 =
            BumpSequenceOperation.Builder(chanel.currentSeqGm!!.toLong() + 99).build()
        // A share of zero or less gets an empty SetOptionsOperation placeholder instead of a
        // payment, which keeps three operations in the transaction. For example,
        // creatorShareVolume "0" gives the placeholder, while "2.5" gives a payment of 2.5 from gm
        // to gma.
        val firstMergeOpT1 = if (BigDecimal(chanel.creatorShareVolume) > BigDecimal("0")) {
            PaymentOperation.Builder(
                    chanel.gmaPub,
                    asset,
                    chanel.creatorShareVolume
            ).setSourceAccount(chanel.gmPub).build()
        } else {
            SetOptionsOperation.Builder().build()
        }
        val secondMergeOpT1 = if (BigDecimal(chanel.joinerShareVolume) > BigDecimal("0")) {
            PaymentOperation.Builder(
                    chanel.gmbPub,
                    asset,
                    chanel.joinerShareVolume
            ).setSourceAccount(chanel.gmPub).build()
        } else {
            SetOptionsOperation.Builder().setSourceAccount(chanel.joinerPublic).build()
        }
        // Each transaction gets its own new AccountResponse built from the stored currentSeqGm, so
        // T1 and T2 do not share one account object across their builds.
        val sourceAccForT1 = AccountResponse(chanel.gmPub, chanel.currentSeqGm!!.toLong())
        val t1 = Transaction.Builder(sourceAccForT1, HorizonClient.networkOf(preferences))
                .setBaseFee(50000)
                .addTimeBounds(TimeBounds(time, time * 2))
                .addMemo(Memo.text("AAA"))
                .addOperation(bumpSeqOpT1)
                .addOperation(firstMergeOpT1)
                .addOperation(secondMergeOpT1)
                .build()

        // Only T1 is signed here. T2, T3 and T4 leave unsigned, and createAcceptMessage on the
        // other side signs all three.
        val signedT1 = signForChannel(t1, context)

        //t2
        val bumpSeqOpT2 =
            BumpSequenceOperation.Builder(chanel.currentSeqGm!!.toLong() + 101).build()
        val firstMergeOpT2 = if (BigDecimal(chanel.creatorShareVolume) > BigDecimal("0")) {
            PaymentOperation.Builder(
                    chanel.gmaPub,
                    asset,
                    chanel.creatorShareVolume
            ).setSourceAccount(chanel.gmPub).build()
        } else {
            SetOptionsOperation.Builder().build()
        }
        val secondMergeOpT2 = if (BigDecimal(chanel.joinerShareVolume) > BigDecimal("0")) {
            PaymentOperation.Builder(
                    chanel.gmbPub,
                    asset,
                    chanel.joinerShareVolume
            ).setSourceAccount(chanel.gmPub).build()
        } else {
            SetOptionsOperation.Builder().build()
        }
        val sourceAccForT2 = AccountResponse(chanel.gmPub, chanel.currentSeqGm!!.toLong())
        val t2 = Transaction.Builder(sourceAccForT2, HorizonClient.networkOf(preferences))
                .setBaseFee(50000)
                .addTimeBounds(TimeBounds(time, time * 2))
                .addOperation(bumpSeqOpT2)
                .addOperation(firstMergeOpT2)
                .addOperation(secondMergeOpT2)
                .build()

        //t3
        val gmSetOpT3 = SetOptionsOperation.Builder()
                .setSourceAccount(chanel.gmPub)
                .setSigner(
                        KeyPair.fromAccountId(chanel.joinerPublic).xdrSignerKey,
                        0
                )
                .setLowThreshold(1)
                .setMediumThreshold(1)
                .setHighThreshold(1)
                .build()
        val gmaSetOpT3 = SetOptionsOperation.Builder()
                .setSourceAccount(chanel.gmaPub)
                .setSigner(
                        KeyPair.fromAccountId(chanel.joinerPublic).xdrSignerKey,
                        0
                )
                .setLowThreshold(1)
                .setMediumThreshold(1)
                .setHighThreshold(1)
                .build()
        // On gmb, this drops creatorPublic rather than joinerPublic as a signer. T3 therefore
        // removes the joiner from gm and gma and the creator from gmb, and sets every threshold
        // back to 1.
        val gmbSetOpT3 = SetOptionsOperation.Builder()
                .setSourceAccount(chanel.gmbPub)
                .setSigner(
                        KeyPair.fromAccountId(chanel.creatorPublic).xdrSignerKey,
                        0
                )
                .setLowThreshold(1)
                .setMediumThreshold(1)
                .setHighThreshold(1)
                .build()
        // T3 is sourced from gma at currentSeqGma. Its lower time bound is totalDuration parsed as
        // a long, so a blank or non-numeric totalDuration throws NumberFormatException here; the
        // upper bound stays time * 2.
        val sourceAccForT3 = AccountResponse(chanel.gmaPub, chanel.currentSeqGma!!.toLong())
        val t3 = Transaction.Builder(sourceAccForT3, HorizonClient.networkOf(preferences))
                .setBaseFee(50000)
                .addTimeBounds(TimeBounds(chanel.totalDuration!!.toLong(), time * 2))
                .addOperation(gmSetOpT3)
                .addOperation(gmaSetOpT3)
                .addOperation(gmbSetOpT3)
                .build()

        //t4
        val firstMergeOpT4 = if (BigDecimal(chanel.creatorShareVolume) > BigDecimal("0")) {
            PaymentOperation.Builder(
                    chanel.gmPub,
                    asset,
                    chanel.creatorShareVolume
            ).setSourceAccount(chanel.creatorPublic).build()
        } else {
            SetOptionsOperation.Builder().build()
        }
        val secondMergeOpT4 = if (BigDecimal(chanel.joinerShareVolume) > BigDecimal("0")) {
            PaymentOperation.Builder(
                    chanel.gmPub,
                    asset,
                    chanel.joinerShareVolume
            ).setSourceAccount(chanel.joinerPublic).build()
        } else {
            SetOptionsOperation.Builder().build()
        }
        // T4 is the only transaction in this message with a source account supplied by the caller.
        // It moves each positive share from creatorPublic and joinerPublic into gm, then applies
        // the three signer and threshold changes built at the start.
        val t4 = Transaction.Builder(response, HorizonClient.networkOf(preferences))
                .setBaseFee(50000)
                .addTimeBounds(TimeBounds(time, time * 2))
                .addOperation(firstMergeOpT4)
                .addOperation(secondMergeOpT4)
                .addOperation(gmSetOpT1)
                .addOperation(gmaSetOpT1)
                .addOperation(gmbSetOpT1)
                .build()

        // The message carries the channel and all four envelopes: T1 signed, and T2 to T4 as
        // built.
        val json = JsonRequestBody()
        json.put(typeKey, agreementType)
        json.put(channelInfoKey, toJson(chanel))
        json.put(transaction1Key, signedT1.toEnvelopeXdrBase64())
        json.put(transaction2Key, t2.toEnvelopeXdrBase64())
        json.put(transaction3Key, t3.toEnvelopeXdrBase64())
        json.put(transaction4Key, t4.toEnvelopeXdrBase64())
        return json.toString()
    }

    //accept response message
    fun createAcceptResponseMessage(
            chanel: RoomChannelModel,
            t3: Transaction
    ): String {

        // Returns T3 with the channel. Nothing is signed here, so the caller must pass T3 in the
        // signing state the peer expects.
        val json = JsonRequestBody()
        json.put(typeKey, acceptResponseChannelType)
        json.put(channelInfoKey, toJson(chanel))
        json.put(transaction3Key, t3.toEnvelopeXdrBase64())
        return json.toString()
    }

    //accept message
    fun createAcceptMessage(
            chanel: RoomChannelModel?,
            message: String,
            context: Context
    ): String {

        // Reads T2, T3 and T4 from the agreement text; a missing key or an undecodable envelope
        // throws before any signing. Each transaction is signed once by this device and
        // re-encoded, and T1 is not forwarded.
        val requestJson = JsonRequestBody(message)
        val signedT2up = requestJson.getString(transaction2Key)
        val signedT3up = requestJson.getString(transaction3Key)
        val signedT4 = requestJson.getString(transaction4Key)
        val unsignedT2 = AbstractTransaction.fromEnvelopeXdr(signedT2up, HorizonClient.networkOf(preferences)) as Transaction
        val unsignedT3 = AbstractTransaction.fromEnvelopeXdr(signedT3up, HorizonClient.networkOf(preferences)) as Transaction
        val unsignedT4 = AbstractTransaction.fromEnvelopeXdr(signedT4, HorizonClient.networkOf(preferences)) as Transaction
        val signedT2 = signForChannel(unsignedT2, context)
        val signedT3 = signForChannel(unsignedT3, context)
        val signedT4b = signForChannel(unsignedT4, context)


        val json = JsonRequestBody()
        json.put(typeKey, acceptChannelType)
        // chanel!! throws NullPointerException when no channel is passed, which happens only after
        // all three signatures have been made.
        json.put(channelInfoKey, toJson(chanel!!))
        json.put(transaction2Key, signedT2.toEnvelopeXdrBase64())
        json.put(transaction3Key, signedT3.toEnvelopeXdrBase64())
        json.put(transaction4Key, signedT4b.toEnvelopeXdrBase64())
        return json.toString()
    }

    //reject message
    fun createRejectMessage(
            chanel: RoomChannelModel,
            message: String
    ): String {

        // Reuses the received message as the body and overwrites only type, so chanelInfo and any
        // envelopes in it go back unchanged.
        val json = JsonRequestBody(message)
        json.put(typeKey, rejectType)
        return json.toString()
    }


    //first payment message
    fun createPayment1Message(
            amount: String,
            chanel: RoomChannelModel,
            context: Context
    ): String {

        // Builds the four candidate state updates for a payment of amount from one side to the
        // other, signs the sender's own update, and arranges all four in slots by which side is
        // sending.
        val json = JsonRequestBody()
        json.put(typeKey, payment1Type)
        json.put(channelInfoKey, toJson(chanel))

        // ownerBalance always holds the creator's new share and notOwnerBalance the joiner's;
        // isOwner only decides which way the amount moves. Example: creator "10", joiner "5",
        // amount "3". With isOwner "1" the results are "7" and "8"; otherwise they are "13" and
        // "2".
        val ownerBalance: String
        val notOwnerBalance: String
        // isOwner is compared with the string "1"; any other value, including null or "", takes
        // the joiner branch.
        if (chanel.isOwner.equals("1")) {
            val ownerOldBalance = chanel.creatorShareVolume
            ownerBalance = (BigDecimal(ownerOldBalance) - BigDecimal(amount)).toString()
            val notOwnerOldBalance = chanel.joinerShareVolume
            notOwnerBalance = (BigDecimal(notOwnerOldBalance) + BigDecimal(amount)).toString()
        } else {
            val ownerOldBalance = chanel.creatorShareVolume
            ownerBalance = (BigDecimal(ownerOldBalance) + BigDecimal(amount)).toString()
            val notOwnerOldBalance = chanel.joinerShareVolume
            notOwnerBalance = (BigDecimal(notOwnerOldBalance) - BigDecimal(amount)).toString()
        }
        val asset = if (chanel.assetShortCode.equals("PMN")) {
            AssetTypeNative()
        } else {
            Asset.createNonNativeAsset(chanel.assetShortCode, chanel.assetIssuer)
        }

        // A new share of zero or less, for example after paying out the full "10", becomes an
        // empty set-options placeholder, so no payment of zero or a negative amount is built.
        val firstPaymentOpT1 = if (BigDecimal(ownerBalance) > BigDecimal("0")) {
            PaymentOperation.Builder(
                    chanel.gmaPub,
                    asset,
                    ownerBalance
            ).setSourceAccount(chanel.gmPub).build()
        } else {
            SetOptionsOperation.Builder().build()
        }

        // T1 ends by bumping gm to creatorNextBumpSn, and T2 to joinerNextBumpSn. These stored
        // values, not currentSeqGm, decide the sequence each side's update moves gm to, and a
        // blank value fails in toLong.
        val bumpSNowT1 = BumpSequenceOperation
                .Builder(chanel.creatorNextBumpSn!!.toLong())
                .build()

        // These three remove creatorPublic as a signer on gm, gma and gmb with all thresholds at
        // 1; they make up t3.
        val gmSetOpT2 = SetOptionsOperation.Builder()
                .setSourceAccount(chanel.gmPub)
                .setSigner(
                        KeyPair.fromAccountId(chanel.creatorPublic).xdrSignerKey,
                        0
                )
                .setLowThreshold(1)
                .setMediumThreshold(1)
                .setHighThreshold(1)
                .build()
        val gmaSetOpT2 = SetOptionsOperation.Builder()
                .setSourceAccount(chanel.gmaPub)
                .setSigner(
                        KeyPair.fromAccountId(chanel.creatorPublic).xdrSignerKey,
                        0
                )
                .setLowThreshold(1)
                .setMediumThreshold(1)
                .setHighThreshold(1)
                .build()
        val gmbSetOpT2 = SetOptionsOperation.Builder()
                .setSourceAccount(chanel.gmbPub)
                .setSigner(
                        KeyPair.fromAccountId(chanel.creatorPublic).xdrSignerKey,
                        0
                )
                .setLowThreshold(1)
                .setMediumThreshold(1)
                .setHighThreshold(1)
                .build()

        val secondPaymentOpT2 = if (BigDecimal(notOwnerBalance) > BigDecimal("0")) {
            PaymentOperation.Builder(
                    chanel.gmbPub,
                    asset,
                    notOwnerBalance
            ).setSourceAccount(chanel.gmPub)
                    .build()
        } else {
            SetOptionsOperation.Builder().build()
        }

        val bumpSNnowT2 = BumpSequenceOperation
                .Builder(chanel.joinerNextBumpSn!!.toLong())
                .build()

        // This mirror set removes joinerPublic as a signer on the three accounts with thresholds
        // at 1; it makes up t4.
        val gmSetOpT1 = SetOptionsOperation.Builder()
                .setSourceAccount(chanel.gmPub)
                .setSigner(
                        KeyPair.fromAccountId(chanel.joinerPublic).xdrSignerKey,
                        0
                )
                .setLowThreshold(1)
                .setMediumThreshold(1)
                .setHighThreshold(1)
                .build()
        val gmaSetOpT1 = SetOptionsOperation.Builder()
                .setSourceAccount(chanel.gmaPub)
                .setSigner(
                        KeyPair.fromAccountId(chanel.joinerPublic).xdrSignerKey,
                        0
                )
                .setLowThreshold(1)
                .setMediumThreshold(1)
                .setHighThreshold(1)
                .build()
        val gmbSetOpT1 = SetOptionsOperation.Builder()
                .setSourceAccount(chanel.gmbPub)
                .setSigner(
                        KeyPair.fromAccountId(chanel.joinerPublic).xdrSignerKey,
                        0
                )
                .setLowThreshold(1)
                .setMediumThreshold(1)
                .setHighThreshold(1)
                .build()

        // The timestamp is read after all operations are built; every window in this method runs
        // from time to time * 2.
        val time = NetworkProvider.create(NetworkConfig.DEFAULT).timestamp

        // t1 and t2 both start from gm at currentSeqGm and carry the same two payments,
        // firstPaymentOpT1 and secondPaymentOpT2. They differ only in the bump operation at the
        // end.
        val t1 = Transaction.Builder(AccountResponse(
                chanel.gmPub,
                chanel.currentSeqGm!!.toLong()
                ), HorizonClient.networkOf(preferences))
                .setBaseFee(50000)
                .addTimeBounds(TimeBounds(time, time * 2))
                .addOperation(firstPaymentOpT1)
                .addOperation(secondPaymentOpT2)
                .addOperation(bumpSNowT1)
                .build()

        // t3 and t4 are sourced from gm at the stored creatorNextMergeSn and joinerNextMergeSn
        // rather than at currentSeqGm.
        val t3 = Transaction.Builder(AccountResponse(
                chanel.gmPub,
                chanel.creatorNextMergeSn!!.toLong()
                ), HorizonClient.networkOf(preferences))
                .setBaseFee(50000)
                .addTimeBounds(TimeBounds(time, time * 2))
                .addOperation(gmSetOpT2)
                .addOperation(gmaSetOpT2)
                .addOperation(gmbSetOpT2)
                .addMemo(Memo.text(""))
                .build()

        val t2 = Transaction.Builder(AccountResponse(
                chanel.gmPub,
                chanel.currentSeqGm!!.toLong()
                ), HorizonClient.networkOf(preferences))
                .setBaseFee(50000)
                .addTimeBounds(TimeBounds(time, time * 2))
                .addOperation(firstPaymentOpT1)
                .addOperation(secondPaymentOpT2)
                .addOperation(bumpSNnowT2)
                .build()

        val t4 = Transaction.Builder(AccountResponse(
                chanel.gmPub,
                chanel.joinerNextMergeSn!!.toLong()
                ), HorizonClient.networkOf(preferences))
                .setBaseFee(50000)
                .addTimeBounds(TimeBounds(time, time * 2))
                .addOperation(gmSetOpT1)
                .addOperation(gmaSetOpT1)
                .addOperation(gmbSetOpT1)
                .build()

        // Slot layout, checked for both branches: T1 holds the sender's own signed update, T2 the
        // transaction removing the receiver as a signer, T3 the receiver's unsigned update, and T4
        // the transaction removing the sender as a signer. The owner sends t1, t4, t2, t3; the
        // joiner sends t2, t3, t1, t4.
        if (chanel.isOwner.equals("1")) {
            val signedT1 = signForChannel(t1, context)
            json.put(transaction1Key, signedT1.toEnvelopeXdrBase64())
            json.put(transaction2Key, t4.toEnvelopeXdrBase64())
            json.put(transaction3Key, t2.toEnvelopeXdrBase64())
            json.put(transaction4Key, t3.toEnvelopeXdrBase64())
        } else {
            val signedT2 = signForChannel(t2, context)
            json.put(transaction1Key, signedT2.toEnvelopeXdrBase64())
            json.put(transaction2Key, t3.toEnvelopeXdrBase64())
            json.put(transaction3Key, t1.toEnvelopeXdrBase64())
            json.put(transaction4Key, t4.toEnvelopeXdrBase64())
        }
        // The new volumes go under the creator and joiner keys as computed, and the receiver reads
        // them back with getCreatorShareVolume and getJoinerShareVolume.
        json.put(creatorShareVolumeKey, ownerBalance)
        json.put(joinerShareVolumeKey, notOwnerBalance)
        return json.toString()
    }

    //part two message
    @Throws(JSONException::class, IOException::class)
    fun createPayment2Message(
            chanel: RoomChannelModel,
            message: String,
            context: Context
    ): String {
        // Answers a payment1 message. It decodes T2, T3 and T4, signs the first two and puts all
        // three back in the same slots, leaving T4 as received. By the layout in
        // createPayment1Message, the two signed envelopes are the removal of this side as a signer
        // and this side's own update.
        val partTwoJson = JsonRequestBody()
        partTwoJson.put(typeKey, payment2Type)
        partTwoJson.put(channelInfoKey, toJson(chanel))

        val t1 = parseTransaction2(message)
        val t2 = parseTransaction3(message)
        val t3 = parseTransaction4(message)

        val signedT1 = signForChannel(t1, context)
        val signedT2 = signForChannel(t2, context)

        partTwoJson.put(transaction2Key, signedT1.toEnvelopeXdrBase64())
        partTwoJson.put(transaction3Key, signedT2.toEnvelopeXdrBase64())
        partTwoJson.put(transaction4Key, t3.toEnvelopeXdrBase64())
        // If the incoming message lacks a volume key, the getter returns "." and that string is
        // forwarded unchanged.
        partTwoJson.put(creatorShareVolumeKey, getCreatorShareVolume(message))
        partTwoJson.put(joinerShareVolumeKey, getJoinerShareVolume(message))
        return partTwoJson.toString()
    }

    //part three message
    @Throws(JSONException::class, IOException::class)
    fun createPayment3Message(
            chanel: RoomChannelModel,
            message: String,
            context: Context
    ): String {
        val thirdMergeJson = JsonRequestBody()
        thirdMergeJson.put(typeKey, payment3Type)
        thirdMergeJson.put(channelInfoKey, toJson(chanel))

        // Signs the T4 envelope of the incoming message, which createPayment2Message forwarded
        // without signing, and returns it in the same slot.
        val signedT4b = signOwnerTransaction(message, context)

        thirdMergeJson.put(transaction4Key, signedT4b.toEnvelopeXdrBase64())
        thirdMergeJson.put(creatorShareVolumeKey, getCreatorShareVolume(message))
        thirdMergeJson.put(joinerShareVolumeKey, getJoinerShareVolume(message))
        return thirdMergeJson.toString()
    }

    //part four message
    @Throws(JSONException::class)
    fun createPayment4Message(
            chanel: RoomChannelModel,
            message: String
    ): String {
        // Carries no transactions, only the channel and the share volumes copied from the incoming
        // message.
        val forthMergeJson = JsonRequestBody()
        forthMergeJson.put(channelInfoKey, toJson(chanel))
        forthMergeJson.put(typeKey, payment4Type)
        forthMergeJson.put(creatorShareVolumeKey, getCreatorShareVolume(message))
        forthMergeJson.put(joinerShareVolumeKey, getJoinerShareVolume(message))
        return forthMergeJson.toString()
    }

    //agreement checker message
    fun createAgreementCheckerMessage(
            channel: RoomChannelModel
    ): String {
        // Carries only the type and the channel.
        val json = JsonRequestBody()
        json.put(typeKey, agreementCheckerType)
        json.put(channelInfoKey, toJson(channel))
        return json.toString()
    }

    //settlement transaction message
    fun createTransactionSettlementMessage(
            channel: RoomChannelModel,
            context: Context,
            isAgreementOne: Boolean,
            accountResponse: AccountResponse?
    ): String {

        // Builds one settlement transaction that empties and merges the channel accounts, signs it
        // once and sends it under T5.
        val json = JsonRequestBody()
        json.put(typeKey, transactionSettlementType)
        json.put(channelInfoKey, toJson(channel))

        val asset = if (channel.assetShortCode.equals("PMN")) {
            AssetTypeNative()
        } else {
            Asset.createNonNativeAsset(channel.assetShortCode, channel.assetIssuer)
        }

        // isAgreementOne picks between two layouts. True builds on gm at currentSeqGm and sends
        // everything to creatorPublic except the joiner's share. False builds on the caller's
        // accountResponse and sends gmb to joinerPublic.
        if (isAgreementOne) {
            //transaction with owner merge
            val ownerMergeSourceAccount =
                AccountResponse(channel.gmPub, channel.currentSeqGm!!.toLong())

            val ownerMergeTransactionBuilder: Transaction.Builder = Transaction.Builder(
                    ownerMergeSourceAccount,
                    HorizonClient.networkOf(preferences)
            )
                    .setBaseFee(50000)
                    .setTimeout(10800)


            // The joiner's share is paid from gm to joinerPublic in the channel asset. For PMN
            // this is the only payment, and the rest reaches creatorPublic through the merges
            // below.
            val mergeBalanceOp = (if (BigDecimal(channel.joinerShareVolume) > BigDecimal("0")) {
                PaymentOperation.Builder(channel.joinerPublic, asset, channel.joinerShareVolume)
                        .setSourceAccount(channel.gmPub)
                        .build()
            } else {
                SetOptionsOperation.Builder().build()
            })
            ownerMergeTransactionBuilder.addOperation(mergeBalanceOp)

            // For issued assets, the creator's share is also paid from gm, and then each of gm,
            // gma and gmb sets its trust limit to "0.0000000". Payments are added before those
            // changes and the merges come last, so each balance is moved before its trust line is
            // cut.
            if (!channel.assetShortCode.equals("PMN")) {
                val mergeAssetBalanceOp =
                    if (BigDecimal(channel.creatorShareVolume) > BigDecimal("0")) {
                        PaymentOperation.Builder(channel.creatorPublic, asset, channel.creatorShareVolume)
                                .setSourceAccount(channel.gmPub)
                                .build()
                    } else {
                        SetOptionsOperation.Builder().build()
                    }

                val gmTrustAsset = ChangeTrustAsset.create(asset)
                val gmRemovingTrustLineOp = ChangeTrustOperation.Builder(gmTrustAsset, "0.0000000")
                        .setSourceAccount(channel.gmPub)
                        .build()
                val assetIssuerTrustAsset2 = ChangeTrustAsset.create(asset)
                val gmaRemovingTrustLineOp2 =
                    ChangeTrustOperation.Builder(assetIssuerTrustAsset2, "0.0000000")
                            .setSourceAccount(channel.gmaPub)
                            .build()
                val assetIssuerTrustAsset3 = ChangeTrustAsset.create(asset)
                val gmbRemovingTrustLineOp2 =
                    ChangeTrustOperation.Builder(assetIssuerTrustAsset3, "0.0000000")
                            .setSourceAccount(channel.gmbPub)
                            .build()

                ownerMergeTransactionBuilder
                        .addOperation(mergeAssetBalanceOp)
                        .addOperation(gmRemovingTrustLineOp)
                        .addOperation(gmaRemovingTrustLineOp2)
                        .addOperation(gmbRemovingTrustLineOp2)
            }

            // All three accounts merge into creatorPublic, in the order gma, gmb, gm.
            val mergeGmaAc = AccountMergeOperation.Builder(channel.creatorPublic)
                    .setSourceAccount(channel.gmaPub)
                    .build()
            val mergeGmbAc = AccountMergeOperation.Builder(channel.creatorPublic)
                    .setSourceAccount(channel.gmbPub)
                    .build()
            val mergeGmAc = AccountMergeOperation.Builder(channel.creatorPublic)
                    .setSourceAccount(channel.gmPub)
                    .build()

            val gmMergeTransaction =
                    ownerMergeTransactionBuilder.addOperation(mergeGmaAc)
                            .addOperation(mergeGmbAc)
                            .addOperation(mergeGmAc)
                            .build()
            // Signed only by this device; T5 is the only slot this message fills.
            val signedTransaction = signForChannel(gmMergeTransaction, context)
            json.put(transaction5Key, signedTransaction.toEnvelopeXdrBase64())
        } else {
            //transaction with joiner merge
            val joinerMergeTransactionBuilder: Transaction.Builder = Transaction.Builder(
                    accountResponse,
                    HorizonClient.networkOf(preferences)
            )
                    .setBaseFee(50000)
                    .setTimeout(10800)

            // In this layout, payments come from gma for the creator's share and from gmb for the
            // joiner's, and only for issued assets. With PMN the transaction holds just the three
            // merges.
            if (!channel.assetShortCode.equals("PMN")) {
                val mergeBalanceOp = (if (BigDecimal(channel.creatorShareVolume) > BigDecimal("0")) {
                    PaymentOperation.Builder(channel.creatorPublic, asset, channel.creatorShareVolume)
                            .setSourceAccount(channel.gmaPub)
                            .build()
                } else {
                    SetOptionsOperation.Builder().build()
                })
                joinerMergeTransactionBuilder.addOperation(mergeBalanceOp)
                val mergeAssetBalanceOp =
                    if (BigDecimal(channel.joinerShareVolume) > BigDecimal("0")) {
                        PaymentOperation.Builder(channel.joinerPublic, asset, channel.joinerShareVolume)
                                .setSourceAccount(channel.gmbPub)
                                .build()
                    } else {
                        SetOptionsOperation.Builder().build()
                    }
                val trustAsset1 = ChangeTrustAsset.create(asset)
                val gmRemovingTrustLineOp = ChangeTrustOperation.Builder(trustAsset1, "0.0000000")
                        .setSourceAccount(channel.gmPub)
                        .build()
                val trustAsset2 = ChangeTrustAsset.create(asset)
                val gmaRemovingTrustLineOp2 =
                    ChangeTrustOperation.Builder(trustAsset2, "0.0000000")
                            .setSourceAccount(channel.gmaPub)
                            .build()
                val trustAsset3 = ChangeTrustAsset.create(asset)
                val gmbRemovingTrustLineOp2 =
                    ChangeTrustOperation.Builder(trustAsset3, "0.0000000")
                            .setSourceAccount(channel.gmbPub)
                            .build()

                joinerMergeTransactionBuilder
                        .addOperation(mergeAssetBalanceOp)
                        .addOperation(gmRemovingTrustLineOp)
                        .addOperation(gmaRemovingTrustLineOp2)
                        .addOperation(gmbRemovingTrustLineOp2)
            }

            // gm and gma merge into creatorPublic and gmb into joinerPublic, so with PMN the whole
            // native balance of gmb goes to the joiner.
            val mergeGmAc = AccountMergeOperation.Builder(channel.creatorPublic)
                    .setSourceAccount(channel.gmPub)
                    .build()
            val mergeGmaAc = AccountMergeOperation.Builder(channel.creatorPublic)
                    .setSourceAccount(channel.gmaPub)
                    .build()
            val mergeGmbAc = AccountMergeOperation.Builder(channel.joinerPublic)
                    .setSourceAccount(channel.gmbPub)
                    .build()

            val gmMergeTransaction = joinerMergeTransactionBuilder
                    .addOperation(mergeGmAc)
                    .addOperation(mergeGmaAc)
                    .addOperation(mergeGmbAc)
                    .build()

            val signedTransaction = signForChannel(gmMergeTransaction, context)
            json.put(transaction5Key, signedTransaction.toEnvelopeXdrBase64())
        }
        return json.toString()
    }

    //settlement response message
    fun createSettlementResponseMessage(
            chanel: RoomChannelModel,
            isOk: String
    ): String {
        // isOk is stored exactly as given; the receiving isOk method treats only "1" as true.
        val json = JsonRequestBody()
        json.put(typeKey, settlementResponseType)
        json.put(channelInfoKey, toJson(chanel))
        json.put(isOkKey, isOk)
        return json.toString()
    }

    //settlement merge transaction over all three channel accounts
    fun createSettlementMergeTransaction(
            chanel: RoomChannelModel?,
            myAccountResponse: AccountResponse,
            accountResponse: AccountResponse,
            accountResponseA: AccountResponse,
            accountResponseB: AccountResponse,
            context: Context
    ): Transaction {

        // destination is creatorPublic when isOwner is "1" and joinerPublic for any other value,
        // including null.
        val operationList = ArrayList<Operation>()
        val destination = if (chanel?.isOwner.equals("1")) chanel?.creatorPublic else chanel?.joinerPublic

        // For each of gm, gma and gmb, every non-native balance above zero is paid to destination
        // in full, using the channel's asset code and issuer. A balance of "0.0000000" is skipped
        // because it is not greater than zero, and native balances are left to the merges.
        for (balance in accountResponse.balances) {
            if (!balance.assetType.equals("native")) {
                if (BigDecimal(balance.balance) > BigDecimal("0")) {
                    val mergeAssetBalanceOp = PaymentOperation.Builder(
                                    destination,
                                    Asset.createNonNativeAsset(chanel?.assetShortCode, chanel?.assetIssuer),
                                    balance.balance
                            )
                            .setSourceAccount(chanel?.gmPub)
                            .build()
                    operationList.add(mergeAssetBalanceOp)
                }
            }
        }

        for (balance in accountResponseA.balances) {
            if (!balance.assetType.equals("native")) {
                if (BigDecimal(balance.balance) > BigDecimal("0")) {
                    val mergeAssetBalanceOp = PaymentOperation.Builder(
                                    destination,
                                    Asset.createNonNativeAsset(chanel?.assetShortCode, chanel?.assetIssuer),
                                    balance.balance
                            )
                            .setSourceAccount(chanel?.gmaPub)
                            .build()
                    operationList.add(mergeAssetBalanceOp)
                }
            }
        }

        for (balance in accountResponseB.balances) {
            if (!balance.assetType.equals("native")) {
                if (BigDecimal(balance.balance) > BigDecimal("0")) {
                    val mergeAssetBalanceOp = PaymentOperation.Builder(
                                    destination,
                                    Asset.createNonNativeAsset(chanel?.assetShortCode, chanel?.assetIssuer),
                                    balance.balance
                            )
                            .setSourceAccount(chanel?.gmbPub)
                            .build()
                    operationList.add(mergeAssetBalanceOp)
                }
            }
        }

        // A null short code also counts as not PMN here, because a null String compared with
        // equals gives false. The zero-limit trust changes run after all the payments.
        if (!chanel?.assetShortCode.equals("PMN")) {
            val gmRemovingTrustLineOp = ChangeTrustOperation.Builder(ChangeTrustAsset.create(
                    Asset.createNonNativeAsset(chanel?.assetShortCode, chanel?.assetIssuer)),
                    "0.0000000")
                    .setSourceAccount(chanel?.gmPub)
                    .build()
            operationList.add(gmRemovingTrustLineOp)
            val gmaRemovingTrustLineOp2 = ChangeTrustOperation.Builder(ChangeTrustAsset.create(
                    Asset.createNonNativeAsset(chanel?.assetShortCode, chanel?.assetIssuer)),
                    "0.0000000")
                    .setSourceAccount(chanel?.gmaPub)
                    .build()
            operationList.add(gmaRemovingTrustLineOp2)
            val gmbRemovingTrustLineOp2 = ChangeTrustOperation.Builder(ChangeTrustAsset.create(
                    Asset.createNonNativeAsset(chanel?.assetShortCode, chanel?.assetIssuer)),
                    "0.0000000")
                    .setSourceAccount(chanel?.gmbPub)
                    .build()
            operationList.add(gmbRemovingTrustLineOp2)
        }

        // All three accounts merge into destination last. The transaction is built on
        // myAccountResponse and signed once by this device.
        val mergeGmAc = AccountMergeOperation.Builder(destination)
                .setSourceAccount(chanel?.gmPub)
                .build()
        val mergeGmaAc = AccountMergeOperation.Builder(destination)
                .setSourceAccount(chanel?.gmaPub)
                .build()
        val mergeGmbAc = AccountMergeOperation.Builder(destination)
                .setSourceAccount(chanel?.gmbPub)
                .build()
        operationList.add(mergeGmAc)
        operationList.add(mergeGmaAc)
        operationList.add(mergeGmbAc)

        val mergeTransactionBuilder: Transaction.Builder = Transaction.Builder(
                myAccountResponse,
                HorizonClient.networkOf(preferences)
        )
                .setBaseFee(50000)
                .setTimeout(10800)

        for (operation in operationList) {
            mergeTransactionBuilder.addOperation(operation)
        }
        val firstMergeTransaction = mergeTransactionBuilder.build()
        return signForChannel(firstMergeTransaction, context)
    }

    //settlement merge transaction for the gmb account
    fun createSettlementMergeTransactionB(
            chanel: RoomChannelModel?,
            myAccountResponse: AccountResponse,
            accountResponseB: AccountResponse,
            context: Context
    ): Transaction {
        // Runs the same steps as createSettlementMergeTransaction, but for gmb alone: it pays out
        // non-zero non-native balances, zeroes the trust line for issued assets, then merges gmb
        // into destination.
        val operationList = ArrayList<Operation>()
        val destination = if (chanel?.isOwner.equals("1")) chanel?.creatorPublic else chanel?.joinerPublic

        for (balance in accountResponseB.balances) {
            if (!balance.assetType.equals("native")) {
                if (BigDecimal(balance.balance) > BigDecimal("0")) {
                    val mergeAssetBalanceOp = PaymentOperation.Builder(
                                    destination,
                                    Asset.createNonNativeAsset(chanel?.assetShortCode, chanel?.assetIssuer),
                                    balance.balance
                            )
                            .setSourceAccount(chanel?.gmbPub)
                            .build()
                    operationList.add(mergeAssetBalanceOp)
                }
            }
        }

        if (!chanel?.assetShortCode.equals("PMN")) {
            val gmbRemovingTrustLineOp2 = ChangeTrustOperation.Builder(ChangeTrustAsset.create(
                    Asset.createNonNativeAsset(chanel?.assetShortCode, chanel?.assetIssuer)),
                    "0.0000000")
                    .setSourceAccount(chanel?.gmbPub)
                    .build()
            operationList.add(gmbRemovingTrustLineOp2)
        }

        val mergeGmbAc = AccountMergeOperation.Builder(destination)
                .setSourceAccount(chanel?.gmbPub)
                .build()
        operationList.add(mergeGmbAc)

        val mergeTransactionBuilder: Transaction.Builder = Transaction.Builder(
                myAccountResponse,
                HorizonClient.networkOf(preferences)
        )
                .setBaseFee(50000)
                .setTimeout(10800)

        for (operation in operationList) {
            mergeTransactionBuilder.addOperation(operation)
        }
        val firstMergeTransaction = mergeTransactionBuilder.build()
        return signForChannel(firstMergeTransaction, context)
    }

    //settlement merge transaction for the gm and gma accounts
    fun createSettlementMergeTransactionA(
            chanel: RoomChannelModel,
            myAccountResponse: AccountResponse,
            accountResponse: AccountResponse,
            accountResponseA: AccountResponse,
            context: Context
    ): Transaction {

        // Covers gm and gma only, and always pays and merges into creatorPublic whatever isOwner
        // holds.
        val operationList = ArrayList<Operation>()

        for (balance in accountResponse.balances) {
            if (!balance.assetType.equals("native")) {
                if (BigDecimal(balance.balance) > BigDecimal("0")) {
                    val mergeAssetBalanceOp = PaymentOperation.Builder(
                                    chanel.creatorPublic,
                                    Asset.createNonNativeAsset(chanel.assetShortCode, chanel.assetIssuer),
                                    balance.balance
                            )
                            .setSourceAccount(chanel.gmPub)
                            .build()
                    operationList.add(mergeAssetBalanceOp)
                }
            }
        }

        for (balance in accountResponseA.balances) {
            if (!balance.assetType.equals("native")) {
                if (BigDecimal(balance.balance) > BigDecimal("0")) {
                    val mergeAssetBalanceOp = PaymentOperation.Builder(
                                    chanel.creatorPublic,
                                    Asset.createNonNativeAsset(chanel.assetShortCode, chanel.assetIssuer),
                                    balance.balance
                            )
                            .setSourceAccount(chanel.gmaPub)
                            .build()
                    operationList.add(mergeAssetBalanceOp)
                }
            }
        }
        // Only gm and gma set their trust limits to zero here; createSettlementMergeTransactionB
        // runs the same steps for gmb.
        if (!chanel.assetShortCode.equals("PMN")) {
            val gmRemovingTrustLineOp = ChangeTrustOperation.Builder(ChangeTrustAsset.create(
                    Asset.createNonNativeAsset(chanel.assetShortCode, chanel.assetIssuer)),
                    "0.0000000")
                    .setSourceAccount(chanel.gmPub)
                    .build()
            operationList.add(gmRemovingTrustLineOp)
            val gmaRemovingTrustLineOp2 = ChangeTrustOperation.Builder(ChangeTrustAsset.create(
                    Asset.createNonNativeAsset(chanel.assetShortCode, chanel.assetIssuer)),
                    "0.0000000")
                    .setSourceAccount(chanel.gmaPub)
                    .build()
            operationList.add(gmaRemovingTrustLineOp2)
        }
        val mergeGmAc = AccountMergeOperation.Builder(chanel.creatorPublic)
                .setSourceAccount(chanel.gmPub)
                .build()
        operationList.add(mergeGmAc)

        val mergeGmaAc = AccountMergeOperation.Builder(chanel.creatorPublic)
                .setSourceAccount(chanel.gmaPub)
                .build()
        operationList.add(mergeGmaAc)

        val mergeTransactionBuilder: Transaction.Builder = Transaction.Builder(
                myAccountResponse,
                HorizonClient.networkOf(preferences)
        )
                .setBaseFee(50000)
                .setTimeout(10800)

        for (operation in operationList) {
            mergeTransactionBuilder.addOperation(operation)
        }
        val firstMergeTransaction = mergeTransactionBuilder.build()
        val transaction = signForChannel(firstMergeTransaction, context)
        // Logs the signed envelope under a fixed tag before returning it.
        Log.i("reioife", transaction.toEnvelopeXdrBase64())
        return transaction
    }

    //reject merge transaction
    fun createRejectTransaction(
            accountResponse: AccountResponse,
            chanel: RoomChannelModel,
            context: Context
    ): Transaction {
        // Contains no payments. For issued assets it sets the trust limits of gm, gma and gmb to
        // zero, then merges gma, gmb and gm into creatorPublic, building on the caller's account
        // and signing once.
        val mergeTransactionBuilder: Transaction.Builder = Transaction.Builder(
                accountResponse,
                HorizonClient.networkOf(preferences)
        )
                .setBaseFee(50000)
                .setTimeout(10800)

        if (!chanel.assetShortCode.equals("PMN")) {
            val gmRemovingTrustLineOp = ChangeTrustOperation.Builder(ChangeTrustAsset.create(
                    Asset.createNonNativeAsset(chanel.assetShortCode, chanel.assetIssuer)),
                    "0.0000000")
                    .setSourceAccount(chanel.gmPub)
                    .build()
            val gmaRemovingTrustLineOp2 = ChangeTrustOperation.Builder(ChangeTrustAsset.create(
                    Asset.createNonNativeAsset(chanel.assetShortCode, chanel.assetIssuer)),
                    "0.0000000")
                    .setSourceAccount(chanel.gmaPub)
                    .build()
            val gmbRemovingTrustLineOp2 = ChangeTrustOperation.Builder(ChangeTrustAsset.create(
                    Asset.createNonNativeAsset(chanel.assetShortCode, chanel.assetIssuer)),
                    "0.0000000")
                    .setSourceAccount(chanel.gmbPub)
                    .build()
            mergeTransactionBuilder.addOperation(gmRemovingTrustLineOp)
                    .addOperation(gmaRemovingTrustLineOp2)
                    .addOperation(gmbRemovingTrustLineOp2)
        }

        val mergeGmaAc = AccountMergeOperation.Builder(chanel.creatorPublic)
                .setSourceAccount(chanel.gmaPub)
                .build()
        val mergeGmbAc = AccountMergeOperation.Builder(chanel.creatorPublic)
                .setSourceAccount(chanel.gmbPub)
                .build()
        val mergeGmAc = AccountMergeOperation.Builder(chanel.creatorPublic)
                .setSourceAccount(chanel.gmPub)
                .build()

        val firstMergeTransaction =
            mergeTransactionBuilder.addOperation(mergeGmaAc)
                    .addOperation(mergeGmbAc)
                    .addOperation(mergeGmAc)
                    .build()
        return signForChannel(firstMergeTransaction, context)
    }

    /**
     * Returns true only when isOk holds exactly "1". Null, malformed text or a missing key all
     * give false, because any exception is caught.
     */
    fun isOk(message: String?): Boolean {
        return try {
            val messageJson = JsonRequestBody(message)
            messageJson.getString(isOkKey) == "1"
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Routes each known type to one callback with the parsed channel and the original raw text:
     * agreement to onRetry, acceptChanel to onLeave, acceptResponseChanel to onSync, reject to
     * onCreate, payment1 to onUpdate, payment2 to onFlush, payment3 to onEnter, payment4 to
     * onRename, agreementChecker to onRead, transactionSettlement to onDelete and
     * settlementResponse to onRemove. Any other type value reaches no callback.
     */
    fun dispatchMessage(
            message: String?,
            messageCallback: RoomEventHandler
    ) {
        // Nothing here is caught, so malformed text, a missing type or a missing chanelInfo
        // propagates to the caller.
        val json = JsonRequestBody(message)
        val type = json.getString(typeKey)
        if (type == agreementType) {
            val jsonChannel = json.getJsonObject(channelInfoKey)
            val newChannel = parseChannel(jsonChannel)
            messageCallback.onRetry(newChannel, message)
        } else if (type == acceptChannelType) {
            val jsonChannel = json.getJsonObject(channelInfoKey)
            val newChannel = parseChannel(jsonChannel)
            messageCallback.onLeave(newChannel, message)
        } else if (type == acceptResponseChannelType) {
            val jsonChannel = json.getJsonObject(channelInfoKey)
            val newChannel = parseChannel(jsonChannel)
            messageCallback.onSync(newChannel, message)
        } else if (type == rejectType) {
            val jsonChannel = json.getJsonObject(channelInfoKey)
            val newChannel = parseChannel(jsonChannel)
            messageCallback.onCreate(newChannel, message)
        } else if (type == payment1Type) {
            val jsonChannel = json.getJsonObject(channelInfoKey)
            val newChannel = parseChannel(jsonChannel)
            messageCallback.onUpdate(newChannel, message)
        } else if (type == payment2Type) {
            val jsonChannel = json.getJsonObject(channelInfoKey)
            val newChannel = parseChannel(jsonChannel)
            messageCallback.onFlush(newChannel, message)
        } else if (type == payment3Type) {
            val jsonChannel = json.getJsonObject(channelInfoKey)
            val newChannel = parseChannel(jsonChannel)
            messageCallback.onEnter(newChannel, message)
        } else if (type == payment4Type) {
            val jsonChannel = json.getJsonObject(channelInfoKey)
            val newChannel = parseChannel(jsonChannel)
            messageCallback.onRename(newChannel, message)
        } else if (type == agreementCheckerType) {
            val jsonChannel = json.getJsonObject(channelInfoKey)
            val newChannel = parseChannel(jsonChannel)
            messageCallback.onRead(newChannel, message)
        } else if (type == transactionSettlementType) {
            val jsonChannel = json.getJsonObject(channelInfoKey)
            val newChannel = parseChannel(jsonChannel)
            messageCallback.onDelete(newChannel, message)
        } else if (type == settlementResponseType) {
            val jsonChannel = json.getJsonObject(channelInfoKey)
            val newChannel = parseChannel(jsonChannel)
            messageCallback.onRemove(newChannel, message)
        } else if (type == "") {

        }
    }

    /**
     * Returns "." on any failure, such as null, malformed text or a missing key, instead of
     * throwing; callers forward that string as is.
     */
    fun getCreatorShareVolume(message: String?): String {
        return try {
            val json = JsonRequestBody(message)
            json.getString(creatorShareVolumeKey)
        } catch (e: Exception) {
            "."
        }
    }

    /**
     * Same rule as getCreatorShareVolume, applied to the joiner key.
     */
    fun getJoinerShareVolume(message: String?): String {
        return try {
            val json = JsonRequestBody(message)
            json.getString(joinerShareVolumeKey)
        } catch (e: Exception) {
            "."
        }
    }

    /**
     * Decodes T1 as received, without adding a signature; the cast throws ClassCastException if
     * the envelope is not a Transaction.
     */
    fun parseTransaction1(message: String): Transaction {
        val json = JsonRequestBody(message)
        val t = AbstractTransaction.fromEnvelopeXdr(json.getString(transaction1Key), HorizonClient.networkOf(preferences))
        return t as Transaction
    }

    /**
     * Decodes T2 without signing; createPayment2Message uses it before signing the result itself.
     */
    @Throws(JSONException::class, IOException::class)
    fun parseTransaction2(message: String?): Transaction {
        val json = JsonRequestBody(message)
        val t = AbstractTransaction.fromEnvelopeXdr(json.getString(transaction2Key), HorizonClient.networkOf(preferences))
        return t as Transaction
    }

    @Throws(JSONException::class, IOException::class)
    fun parseTransaction3(message: String?): Transaction {
        val json = JsonRequestBody(message)
        val t = AbstractTransaction.fromEnvelopeXdr(json.getString(transaction3Key), HorizonClient.networkOf(preferences))
        return t as Transaction
    }

    /**
     * Decodes T3 and adds this device's signature through signForChannel.
     */
    @Throws(JSONException::class, IOException::class)
    fun parseSignedTransaction3(message: String?, context: Context): Transaction {
        val json = JsonRequestBody(message)
        val transaction = AbstractTransaction.fromEnvelopeXdr(json.getString(transaction3Key), HorizonClient.networkOf(preferences))
        return signForChannel(transaction as Transaction, context)
    }

    @Throws(JSONException::class, IOException::class)
    fun parseTransaction4(message: String?): Transaction {
        val json = JsonRequestBody(message)
        val t = AbstractTransaction.fromEnvelopeXdr(json.getString(transaction4Key), HorizonClient.networkOf(preferences))
        return t as Transaction
    }

    /**
     * Decodes a stored envelope from its xdr field and signs it with this device's key before
     * returning it.
     */
    fun parseStoredTransaction(transactionXDRTableModel: TransactionRecord, context: Context): Transaction {
        val t = AbstractTransaction.fromEnvelopeXdr(transactionXDRTableModel.xdr, HorizonClient.networkOf(preferences)) as Transaction
        return signForChannel(t, context)
    }

    /**
     * Decodes the T4 envelope and signs it with this device's key; createPayment3Message calls
     * this on a payment2 message.
     */
    @Throws(JSONException::class, IOException::class)
    fun signOwnerTransaction(message: String?, context: Context): Transaction {
        val json = JsonRequestBody(message)
        val t = AbstractTransaction.fromEnvelopeXdr(json.getString(transaction4Key), HorizonClient.networkOf(preferences)) as Transaction
        DebugLog.logWithTag("IRRPTEST", "owner time")
        val signedT = signForChannel(t, context)
        DebugLog.logWithTag("IRRPTEST", "owner signed")
        return signedT
    }

    /**
     * Decodes the settlement envelope from T5 and adds this device's signature to the one the
     * sender already made.
     */
    @Throws(JSONException::class, IOException::class)
    fun parseTransaction5(message: String?, context: Context): Transaction {
        val json = JsonRequestBody(message)
        val t = AbstractTransaction.fromEnvelopeXdr(json.getString(transaction5Key), HorizonClient.networkOf(preferences)) as Transaction
        return signForChannel(t, context)
    }

}
