/*
 * Renders a smart-contract form as a RecyclerView list. Each SmartContractItem in the shared list
 * becomes one row: a transaction body, a create-account, payment, manage-data or account-merge
 * operation, or the trailing "add operation" row. The item's type field picks the holder class in
 * onCreateViewHolder and the matching branch in onBindViewHolder. The holders get the same list
 * instance the adapter displays and write user edits straight into its items by adapterPosition,
 * so the list is changed in place and has no separate save step. Info icons, time-bound fields,
 * the sequence-number button and the add/remove controls only call SmartContractListener; changing
 * the list for add or remove is left to that listener.
 */
package io.calrerex.messenger.adapters

import android.app.Activity
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jaredrummler.materialspinner.MaterialSpinner
import callbacks.SmartContractListener
import io.calrerex.messenger.R
import io.calrerex.messenger.activities.smartcontract.SmartContractActivity
import io.calrerex.messenger.helpers.AssetRegistry
import io.calrerex.messenger.helpers.DebugLog
import io.calrerex.messenger.models.SupportedAsset
import io.calrerex.messenger.models.smartcontract.Op_account_merge
import io.calrerex.messenger.models.smartcontract.Op_create_account
import io.calrerex.messenger.models.smartcontract.Op_manage_data
import io.calrerex.messenger.models.smartcontract.Op_payment
import io.calrerex.messenger.models.smartcontract.SmartContractItem
import io.calrerex.messenger.models.smartcontract.TransactionBody
import io.calrerex.messenger.views.EditTextCalrerexId
import io.calrerex.messenger.views.MyEditText
import org.calrerex.sdk.responses.AccountResponse

/**
 * activity, list and listeners are passed in by the caller; list is handed unchanged to every
 * holder, so whoever adds or removes items must keep the adapter notified or holder positions will
 * index the wrong entries.
 */
class SmartContractAdapter(
    var activity: Activity,
    var list: ArrayList<SmartContractItem>,
    var listeners: SmartContractListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Row kinds; getItemViewType returns an item's own type field, so items must carry one of
     * these values to get a layout.
     */
    companion object {
        private const val TX_TYPE = 1
        private const val CREATE_ACCOUNT_TYPE = 2
        private const val PAYMENT_TYPE = 3
        private const val MANAGE_DATA_TYPE = 4
        private const val ACCOUNT_MERGE_TYPE = 5
        private const val ADD_OP_TYPE = 6
        /**
         * Gives outside code the add-row type value while the constant itself stays private, so
         * the trailing row's item can be built with a type this adapter recognises.
         */
        val addOpType: Int
            get() = ADD_OP_TYPE

        /**
         * Resolves an asset code to a SupportedAsset by scanning the registry's supportedAssets
         * map and pairing the code with that entry's issuer; the result is a new object on each
         * call.
         */
        fun findAsset(code: String): SupportedAsset? {
            for ((key, value) in AssetRegistry.getInstance().supportedAssets) {
                // equals on the key gives an exact, case-sensitive match; the first matching key
                // wins, and no match falls through to null.
                if (key.equals(code)) {
                    return SupportedAsset(code, value.issuer)
                }
            }
            return null
        }
    }

    /**
     * Holder for the transaction-body row; every view is looked up once with !!, so the
     * item_transaction_body layout must contain all these ids or construction throws.
     */
    class TransactionBodyViewHolder(
        v: View,
        listeners: SmartContractListener,
        list: ArrayList<SmartContractItem>
    ) : RecyclerView.ViewHolder(v!!) {
        var etv_name: MyEditText = v.findViewById<MyEditText>(R.id.etv_name)!!
        var etv_sourceAccount: EditTextCalrerexId = v.findViewById<EditTextCalrerexId>(R.id.etv_sourceAccount)!!
        var etv_sequenceNumber: MyEditText = v.findViewById<MyEditText>(R.id.etv_sequenceNumber)!!
        var etv_baseFee: MyEditText = v.findViewById<MyEditText>(R.id.etv_baseFee)!!
        var etv_memo: MyEditText = v.findViewById<MyEditText>(R.id.etv_memo)!!
        var etv_from: MyEditText = v.findViewById<MyEditText>(R.id.etv_from)!!
        var etv_to: MyEditText = v.findViewById<MyEditText>(R.id.etv_to)!!
        var iv_info_sourceAccount: ImageView = v.findViewById<ImageView>(R.id.iv_info_sourceAccount)!!
        var iv_info_name: ImageView = v.findViewById<ImageView>(R.id.iv_info_name)!!
        var iv_info_sequenceNumber: ImageView = v.findViewById<ImageView>(R.id.iv_info_sequenceNumber)!!
        var iv_info_baseFee: ImageView = v.findViewById<ImageView>(R.id.iv_info_baseFee)!!
        var iv_info_memo: ImageView = v.findViewById<ImageView>(R.id.iv_info_memo)!!
        var iv_info_timeBound_from: ImageView = v.findViewById<ImageView>(R.id.iv_info_timeBound_from)!!
        var iv_info_timeBound_to: ImageView = v.findViewById<ImageView>(R.id.iv_info_timeBound_to)!!
        var iv_getSequenceNumber: ImageView = v.findViewById<ImageView>(R.id.iv_getSequenceNumber)!!

        init {
            // Each info icon sends a different string resource to clickDetails; how the text is
            // shown is up to the listener.
            iv_info_name.setOnClickListener { listeners.clickDetails(v?.context?.resources?.getString(R.string.iv_info_desc)!!) }
            iv_info_sourceAccount.setOnClickListener {
                listeners.clickDetails(
                    v?.context?.resources?.getString(R.string.iv_info_sourceAccount)!!
                )
            }
            iv_info_sequenceNumber.setOnClickListener {
                listeners.clickDetails(
                    v?.context?.resources?.getString(R.string.iv_info_sequence_number)!!
                )
            }
            iv_info_baseFee.setOnClickListener {
                listeners.clickDetails(
                    v?.context?.resources?.getString(R.string.iv_info_base_fee)!!
                )
            }
            iv_info_memo.setOnClickListener {
                listeners.clickDetails(
                    v?.context?.resources?.getString(R.string.iv_info_memo)!!
                )
            }
            iv_info_timeBound_from.setOnClickListener {
                listeners.clickDetails(
                    v?.context?.resources?.getString(R.string.iv_info_timebound_min)!!
                )
            }
            iv_info_timeBound_to.setOnClickListener {
                listeners.clickDetails(
                    v?.context?.resources?.getString(R.string.iv_info_timebound_max)!!
                )
            }
            // Tapping the time-bound fields asks the listener to pick a value instead of editing
            // inline; the text watchers below still copy whatever text lands in them into the
            // item.
            etv_from.setOnClickListener { listeners.clickMinTimeBound() }
            etv_to.setOnClickListener { listeners.clickMaxTimeBound() }
            // Fetching the sequence number is delegated entirely to the listener.
            iv_getSequenceNumber.setOnClickListener { listeners.clickGetSequenceNumber() }
            // Each watcher receives the field's new text as it and stores it in the item at the
            // holder's current adapterPosition, cast to TransactionBody; this holder is only
            // created for TX_TYPE, so the cast holds while positions stay in step with the list.
            etv_sourceAccount.addMyTextWatcher {
                (list[adapterPosition] as TransactionBody).source_account =
                    it
            }
            etv_sequenceNumber.addMyTextWatcher {
                (list[adapterPosition] as TransactionBody).sequence_number =
                    it
            }
            etv_baseFee.addMyTextWatcher { (list[adapterPosition] as TransactionBody).base_fee = it }
            etv_memo.addMyTextWatcher { (list[adapterPosition] as TransactionBody).memo = it }
            etv_from.addMyTextWatcher {
                (list[adapterPosition] as TransactionBody).timeBoundStart =
                    it
            }
            etv_to.addMyTextWatcher { (list[adapterPosition] as TransactionBody).timeBoundEnd = it }
            // Name edits are also written to DebugLog before being stored.
            etv_name.addMyTextWatcher {
                DebugLog.log(it)
                (list[adapterPosition] as TransactionBody).name = it
            }
        }
    }

    /**
     * Holder for a create-account operation row; the same layout-id and position rules as the body
     * holder apply, with Op_create_account as the cast target.
     */
    class CreateAccountViewHolder(
        v: View,
        listeners: SmartContractListener,
        list: ArrayList<SmartContractItem>
    ) : RecyclerView.ViewHolder(v!!) {
        var etv_destination: EditTextCalrerexId = v.findViewById<EditTextCalrerexId>(R.id.etv_destination)!!
        var etv_startingBalance: MyEditText = v.findViewById<MyEditText>(R.id.etv_startingBalance)!!
        var etv_sourceAccount: EditTextCalrerexId = v.findViewById<EditTextCalrerexId>(R.id.etv_sourceAccount)!!
        var iv_info_destination: ImageView = v.findViewById<ImageView>(R.id.iv_info_destination)!!
        var iv_info_startingBalance: ImageView = v.findViewById<ImageView>(R.id.iv_info_startingBalance)!!
        var iv_info_sourceAccount: ImageView = v.findViewById<ImageView>(R.id.iv_info_sourceAccount)!!
        var tv_number: TextView = v.findViewById<TextView>(R.id.tv_number)!!
        var iv_close_op: ImageView = v.findViewById<ImageView>(R.id.iv_close_op)!!

        init {
            iv_info_destination.setOnClickListener {
                listeners.clickDetails(
                    v?.context?.resources?.getString(R.string.iv_info_destination)!!
                )
            }
            iv_info_startingBalance.setOnClickListener {
                listeners.clickDetails(
                    v?.context?.resources?.getString(R.string.iv_info_starting_balance)!!
                )
            }
            iv_info_sourceAccount.setOnClickListener {
                listeners.clickDetails(
                    v?.context?.resources?.getString(R.string.iv_info_sourceAccount)!!
                )
            }
            // Removal passes the row's adapter position, which counts the body row too, so the
            // listener must remove that exact list index.
            iv_close_op.setOnClickListener { listeners.clickRemoveOperation(adapterPosition) }
            etv_destination.addMyTextWatcher {
                (list[adapterPosition] as Op_create_account).destination = it
            }
            etv_startingBalance.addMyTextWatcher {
                (list[adapterPosition] as Op_create_account).starting_balance = it
            }
            etv_sourceAccount.addMyTextWatcher {
                (list[adapterPosition] as Op_create_account).source_account = it
            }
        }
    }

    /**
     * Holder for a payment operation row; besides the text fields it owns the asset spinner whose
     * items are filled during binding.
     */
    class PaymentViewHolder(
        v: View,
        listeners: SmartContractListener,
        list: ArrayList<SmartContractItem>
    ) : RecyclerView.ViewHolder(v!!) {
        var etv_destination: EditTextCalrerexId = v.findViewById<EditTextCalrerexId>(R.id.etv_destination)!!
        var etv_amount: MyEditText = v.findViewById<MyEditText>(R.id.etv_amount)!!
        var etv_sourceAccount: EditTextCalrerexId = v.findViewById<EditTextCalrerexId>(R.id.etv_sourceAccount)!!
        var asset_spinner: MaterialSpinner = v.findViewById<MaterialSpinner>(R.id.asset_spinner)!!
        var iv_info_destination: ImageView = v.findViewById<ImageView>(R.id.iv_info_destination)!!
        var iv_info_asset: ImageView = v.findViewById<ImageView>(R.id.iv_info_asset)!!
        var iv_info_amount: ImageView = v.findViewById<ImageView>(R.id.iv_info_amount)!!
        var iv_info_sourceAccount: ImageView = v.findViewById<ImageView>(R.id.iv_info_sourceAccount)!!
        var tv_number: TextView = v.findViewById<TextView>(R.id.tv_number)!!
        var iv_close_op: ImageView = v.findViewById<ImageView>(R.id.iv_close_op)!!

        init {
            iv_info_destination.setOnClickListener {
                listeners.clickDetails(
                    v?.context?.resources?.getString(R.string.iv_info_payment_destination)!!
                )
            }
            iv_info_asset.setOnClickListener {
                listeners.clickDetails(
                    v?.context?.resources?.getString(R.string.iv_info_asset)!!
                )
            }
            iv_info_amount.setOnClickListener {
                listeners.clickDetails(
                    v?.context?.resources?.getString(R.string.iv_info_payment_asset_amount)!!
                )
            }
            iv_info_sourceAccount.setOnClickListener {
                listeners.clickDetails(
                    v?.context?.resources?.getString(R.string.iv_info_sourceAccount)!!
                )
            }
            iv_close_op.setOnClickListener { listeners.clickRemoveOperation(adapterPosition) }
            etv_destination.addMyTextWatcher {
                (list[adapterPosition] as Op_payment).destination = it
            }
            etv_amount.addMyTextWatcher { (list[adapterPosition] as Op_payment).amount = it }
            etv_sourceAccount.addMyTextWatcher {
                (list[adapterPosition] as Op_payment).source_account = it
            }
            // A spinner pick is turned back into a SupportedAsset through findAsset using the
            // shown label; a label with no registry key stores null as the asset.
            asset_spinner.setOnItemSelectedListener { _: MaterialSpinner?, _: Int, _: Long, item: Any ->
                Log.i("kjsfhsefsf", item.toString())
                (list[adapterPosition] as Op_payment).asset = findAsset(
                    item.toString()
                )
            }
        }
    }

    /**
     * Holder for a manage-data operation row; entry name, value and source account are written
     * into the Op_manage_data at the holder's position.
     */
    class ManageDataViewHolder(
        v: View,
        listeners: SmartContractListener,
        list: ArrayList<SmartContractItem>
    ) : RecyclerView.ViewHolder(v!!) {
        var etv_entryName: MyEditText = v.findViewById<MyEditText>(R.id.etv_entryName)!!
        var etv_entryValue: MyEditText = v.findViewById<MyEditText>(R.id.etv_entryValue)!!
        var etv_sourceAccount: EditTextCalrerexId = v.findViewById<EditTextCalrerexId>(R.id.etv_sourceAccount)!!
        var iv_info_entryName: ImageView = v.findViewById<ImageView>(R.id.iv_info_entryName)!!
        var iv_info_entryValue: ImageView = v.findViewById<ImageView>(R.id.iv_info_entryValue)!!
        var iv_info_sourceAccount: ImageView = v.findViewById<ImageView>(R.id.iv_info_sourceAccount)!!
        var tv_number: TextView = v.findViewById<TextView>(R.id.tv_number)!!
        var iv_close_op: ImageView = v.findViewById<ImageView>(R.id.iv_close_op)!!

        init {
            iv_info_entryName.setOnClickListener {
                listeners.clickDetails(
                    v?.context?.resources?.getString(R.string.iv_info_entry_name)!!
                )
            }
            iv_info_entryValue.setOnClickListener {
                listeners.clickDetails(
                    v?.context?.resources?.getString(R.string.iv_info_entry_value)!!
                )
            }
            iv_info_sourceAccount.setOnClickListener {
                listeners.clickDetails(
                    v?.context?.resources?.getString(R.string.iv_info_sourceAccount)!!
                )
            }
            iv_close_op.setOnClickListener { listeners.clickRemoveOperation(adapterPosition) }
            etv_entryName.addMyTextWatcher {
                (list[adapterPosition] as Op_manage_data).entry_name =
                    it
            }
            etv_entryValue.addMyTextWatcher {
                (list[adapterPosition] as Op_manage_data).entry_value =
                    it
            }
            etv_sourceAccount.addMyTextWatcher {
                (list[adapterPosition] as Op_manage_data).source_account =
                    it
            }
        }
    }

    /**
     * Holder for an account-merge operation row, with only source and destination fields plus the
     * shared info, number and close views.
     */
    class AccountMergeViewHolder(
        v: View,
        listeners: SmartContractListener,
        list: ArrayList<SmartContractItem>
    ) : RecyclerView.ViewHolder(v!!) {
        var etv_sourceAccount: EditTextCalrerexId = v.findViewById<EditTextCalrerexId>(R.id.etv_sourceAccount)!!
        var etv_destination: EditTextCalrerexId = v.findViewById<EditTextCalrerexId>(R.id.etv_destination)!!
        var iv_info_destination: ImageView = v.findViewById<ImageView>(R.id.iv_info_destination)!!
        var iv_info_sourceAccount: ImageView = v.findViewById<ImageView>(R.id.iv_info_sourceAccount)!!
        var tv_number: TextView = v.findViewById<TextView>(R.id.tv_number)!!
        var iv_close_op: ImageView = v.findViewById<ImageView>(R.id.iv_close_op)!!

        init {
            iv_info_destination.setOnClickListener {
                listeners.clickDetails(
                    v?.context?.resources?.getString(R.string.iv_info_merge)!!
                )
            }
            iv_info_sourceAccount.setOnClickListener {
                listeners.clickDetails(
                    v?.context?.resources?.getString(R.string.iv_info_sourceAccount)!!
                )
            }
            iv_close_op.setOnClickListener { listeners.clickRemoveOperation(adapterPosition) }
            etv_sourceAccount.addMyTextWatcher {
                (list[adapterPosition] as Op_account_merge).source_account = it
            }
            etv_destination.addMyTextWatcher {
                (list[adapterPosition] as Op_account_merge).destination = it
            }
        }
    }

    /**
     * Holder for the trailing row whose only action is asking the listener to add an operation; v
     * is declared nullable but dereferenced with !!, so a real view is required.
     */
    class AddOperationViewHolder(v: View?, listeners: SmartContractListener) :
        RecyclerView.ViewHolder(v!!) {
        var tv_operation_number: TextView = v!!.findViewById<TextView>(R.id.tv_operation_number)!!
        var ll_addOperation: LinearLayout = v!!.findViewById<LinearLayout>(R.id.ll_addOperation)!!

        init {
            ll_addOperation.setOnClickListener { listeners.clickAddOperation() }
        }
    }

    /**
     * Every list entry is a row, including the body row and the add row.
     */
    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * A null entry maps to 0, which matches none of the type constants.
     */
    override fun getItemViewType(position: Int): Int {
        return list[position]?.type ?: 0
    }

    /**
     * Copies an item's fields and editable flag into its holder; each branch casts both item and
     * holder, relying on getItemViewType and onCreateViewHolder having paired the same type.
     */
    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
        val `object` = list[position]
        val type = `object`?.type ?: 0
        if (type == TX_TYPE) {
            val txBody = `object` as TransactionBody
            val transactionBodyViewHolder = holder as TransactionBodyViewHolder
            // getMode is read from the activity's static state; in any mode other than NORMAL the
            // name stays editable even for locked bodies, and in NORMAL it follows the editable
            // flag.
            if (SmartContractActivity.getMode() !== SmartContractActivity.SmartContractMode.NORMAL) {
                transactionBodyViewHolder.etv_name.isEnabled = true
            } else {
                // A null editable flag counts as editable, here and in every branch below.
                transactionBodyViewHolder.etv_name.isEnabled  = txBody.editable ?: true
            }
            // All body fields other than the name follow only the editable flag, whatever the
            // mode.
            transactionBodyViewHolder.etv_sourceAccount.isEnabled = txBody.editable ?: true
            transactionBodyViewHolder.etv_sourceAccount.isLongClickable  = txBody.editable ?: true
            transactionBodyViewHolder.etv_sequenceNumber.isEnabled = txBody.editable ?: true
            transactionBodyViewHolder.etv_baseFee.isEnabled = txBody.editable ?: true
            transactionBodyViewHolder.etv_memo.isEnabled = txBody.editable ?: true
            transactionBodyViewHolder.etv_from.isEnabled = txBody.editable ?: true
            transactionBodyViewHolder.etv_to.isEnabled = txBody.editable ?: true
            transactionBodyViewHolder.iv_getSequenceNumber.isEnabled  = txBody.editable ?: true
            // Null fields are shown as empty text so a recycled holder does not keep the previous
            // item's text.
            transactionBodyViewHolder.etv_name.setText(
                if (txBody.name == null) "" else txBody.name
            )
            transactionBodyViewHolder.etv_sourceAccount.setText(
                if (txBody.source_account == null) "" else txBody.source_account
            )
            transactionBodyViewHolder.etv_sequenceNumber.setText(
                if (txBody.sequence_number == null) "" else txBody.sequence_number
            )
            transactionBodyViewHolder.etv_baseFee.setText(
                if (txBody.base_fee == null) "" else txBody.base_fee
            )
            transactionBodyViewHolder.etv_memo.setText(if (txBody.memo == null) "" else txBody.memo)
            // The time bounds are passed to setText as stored, without the empty-text substitution
            // used for the other fields.
            transactionBodyViewHolder.etv_from.setText(txBody.timeBoundStart)
            transactionBodyViewHolder.etv_to.setText(txBody.timeBoundEnd)
        } else if (type == CREATE_ACCOUNT_TYPE) {
            val op_create_account = `object` as Op_create_account
            val createAccountViewHolder = holder as CreateAccountViewHolder
            createAccountViewHolder.etv_destination.isEnabled = op_create_account.editable ?: true
            createAccountViewHolder.etv_destination.isLongClickable  = op_create_account.editable ?: true
            createAccountViewHolder.etv_startingBalance.isEnabled = op_create_account.editable ?: true
            createAccountViewHolder.etv_sourceAccount.isEnabled = op_create_account.editable ?: true
            createAccountViewHolder.etv_sourceAccount.isLongClickable = op_create_account.editable ?: true
            // The number label and close icon are disabled along with the fields, so a locked
            // operation cannot be removed from its row.
            createAccountViewHolder.tv_number.isEnabled = op_create_account.editable ?: true
            createAccountViewHolder.iv_close_op.isEnabled = op_create_account.editable ?: true
            createAccountViewHolder.etv_destination.setText(
                if (op_create_account.destination == null) "" else op_create_account.destination
            )
            createAccountViewHolder.etv_startingBalance.setText(
                if (op_create_account.starting_balance == null) "" else op_create_account.starting_balance
            )
            createAccountViewHolder.etv_sourceAccount.setText(
                if (op_create_account.source_account == null) "" else op_create_account.source_account
            )
            // The shown number is the adapter position; with the body row at index 0, the first
            // operation reads 1.
            createAccountViewHolder.tv_number.text = position.toString()
        } else if (type == PAYMENT_TYPE) {
            val op_payment = `object` as Op_payment
            val paymentViewHolder = holder as PaymentViewHolder
            paymentViewHolder.etv_destination.isEnabled = op_payment.editable ?: true
            paymentViewHolder.etv_destination.isLongClickable  = op_payment.editable ?: true
            paymentViewHolder.etv_amount.isEnabled = op_payment.editable ?: true
            paymentViewHolder.etv_sourceAccount.isEnabled = op_payment.editable ?: true
            paymentViewHolder.etv_sourceAccount.isLongClickable = op_payment.editable ?: true
            paymentViewHolder.tv_number.isEnabled = op_payment.editable ?: true
            paymentViewHolder.asset_spinner.isEnabled  = op_payment.editable ?: true
            paymentViewHolder.iv_close_op.isEnabled = op_payment.editable ?: true
            paymentViewHolder.etv_destination.setText(
                if (op_payment.destination == null) "" else op_payment.destination
            )
            paymentViewHolder.etv_amount.setText(
                if (op_payment.amount == null) "" else op_payment.amount
            )
            paymentViewHolder.etv_sourceAccount.setText(
                if (op_payment.source_account == null) "" else op_payment.source_account
            )
            paymentViewHolder.tv_number.text = position.toString()
            // Builds the spinner labels from the registry's send balances and works out which
            // entry matches the payment's current asset.
            val arrayList = ArrayList<String>()
            var defaultIndex = 0
            // With null or empty balances the spinner keeps whatever it was last given and the
            // item's asset is left unchanged.
            val balances = AssetRegistry.getInstance().sendBalances
            if (balances != null && !balances.isEmpty()) {
                var index = 0
                // index tracks each balance's slot in arrayList, since exactly one label is added
                // per balance.
                for (balance in AssetRegistry.getInstance().sendBalances) {
                    // The native balance is matched when the payment's asset code is "PMN", the
                    // same label it is listed under below.
                    if ((balance as org.stellar.sdk.responses.AccountResponse.Balance).getAssetType().equals("native")) {
                        if ("PMN" == (if (op_payment.asset != null) op_payment.asset!!.code else null)) {
                            defaultIndex = index
                        }
                    } else {
                        // Other balances are matched on their asset code; with a null asset the
                        // comparison is against null and never matches a present code. A later
                        // match overwrites an earlier one, so the last matching index wins.
                        if (balance.getAssetCode().isPresent() && balance.getAssetCode().get() ==
                            (if (op_payment.asset != null) op_payment.asset!!.code else null)
                        ) {
                            defaultIndex = index
                        }
                    }
                    // Balances without an asset code are labelled "PMN".
                    arrayList.add(
                        if (balance.getAssetCode().isPresent()) balance.getAssetCode().get() else "PMN"
                    )
                    index++
                }
                // Checks whether the payment's asset code is among the labels; for example labels
                // [PMN, USD] with asset "USD" give exists true and defaultIndex 1.
                var exists = false
                for (str in arrayList) {
                    if (str == if (op_payment.asset != null) op_payment.asset!!.code else null) {
                        exists = true
                        break
                    }
                }
                // the operation's asset is not among the sendable balances: offer it as an extra entry
                if (!exists) {
                    // With labels [PMN, USD] and asset "EUR" the list becomes [PMN, USD, EUR] and
                    // defaultIndex 2; with no asset an empty entry is appended and selected.
                    arrayList.add(op_payment.asset?.code ?: "")
                    defaultIndex = arrayList.size - 1
                }
                // After the selection is set, the item's asset is replaced with findAsset of the
                // selected label, so binding rewrites the asset with the registry's issuer, or
                // with null when the label is not a registry key.
                paymentViewHolder.asset_spinner.setItems(arrayList)
                paymentViewHolder.asset_spinner.selectedIndex = defaultIndex
                (list[position] as Op_payment).asset = findAsset(
                    arrayList[defaultIndex]
                )
            }
        } else if (type == MANAGE_DATA_TYPE) {
            // Manage-data rows bind like create-account rows, with entry name and value in place
            // of destination and balance.
            val op_manage_data = `object` as Op_manage_data
            val manageDataViewHolder = holder as ManageDataViewHolder
            manageDataViewHolder.etv_entryName.isEnabled = op_manage_data.editable ?: true
            manageDataViewHolder.etv_entryValue.isEnabled = op_manage_data.editable ?: true
            manageDataViewHolder.etv_sourceAccount.isEnabled = op_manage_data.editable ?: true
            manageDataViewHolder.etv_sourceAccount.isLongClickable  = op_manage_data.editable ?: true
            manageDataViewHolder.tv_number.isEnabled = op_manage_data.editable ?: true
            manageDataViewHolder.iv_close_op.isEnabled = op_manage_data.editable ?: true
            manageDataViewHolder.etv_entryName.setText(
                if (op_manage_data.entry_name == null) "" else op_manage_data.entry_name
            )
            manageDataViewHolder.etv_entryValue.setText(
                if (op_manage_data.entry_value == null) "" else op_manage_data.entry_value
            )
            manageDataViewHolder.etv_sourceAccount.setText(
                if (op_manage_data.source_account == null) "" else op_manage_data.source_account
            )
            manageDataViewHolder.tv_number.text = position.toString()
        } else if (type == ACCOUNT_MERGE_TYPE) {
            // Account-merge rows bind destination and source only, with the same editable handling
            // and numbering.
            val op_account_merge = `object` as Op_account_merge
            val accountMergeViewHolder = holder as AccountMergeViewHolder
            accountMergeViewHolder.etv_destination.isEnabled = op_account_merge.editable ?: true
            accountMergeViewHolder.etv_destination.isLongClickable  = op_account_merge.editable ?: true
            accountMergeViewHolder.etv_sourceAccount.isEnabled = op_account_merge.editable ?: true
            accountMergeViewHolder.etv_sourceAccount.isLongClickable  = op_account_merge.editable ?: true
            accountMergeViewHolder.tv_number.isEnabled = op_account_merge.editable ?: true
            accountMergeViewHolder.iv_close_op.isEnabled = op_account_merge.editable ?: true
            accountMergeViewHolder.etv_destination.setText(
                if (op_account_merge.destination == null) "" else op_account_merge.destination
            )
            accountMergeViewHolder.etv_sourceAccount.setText(
                if (op_account_merge.source_account == null) "" else op_account_merge.source_account
            )
            accountMergeViewHolder.tv_number.text = position.toString()
        } else if (type == ADD_OP_TYPE) {
            (holder as AddOperationViewHolder).tv_operation_number.text =
                (list.size - 2).toString()
        }
    }

    /**
     * Inflates one layout per type with attachToRoot false, since RecyclerView attaches rows
     * itself; every holder gets the same listener and list.
     */
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        if (viewType == TX_TYPE) {
            return TransactionBodyViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_transaction_body, parent, false),
                listeners, list
            )
        }
        if (viewType == CREATE_ACCOUNT_TYPE) {
            return CreateAccountViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_op_create_account, parent, false),
                listeners, list
            )
        }
        if (viewType == PAYMENT_TYPE) {
            return PaymentViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_op_payment, parent, false),
                listeners, list
            )
        }
        if (viewType == MANAGE_DATA_TYPE) {
            return ManageDataViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_op_manage_data, parent, false),
                listeners, list
            )
        }
        if (viewType == ACCOUNT_MERGE_TYPE) {
            return AccountMergeViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_op_account_merge, parent, false),
                listeners, list
            )
        }
        // Only ADD_OP_TYPE inflates item_add_operation; any other unmatched type reaches
        // AddOperationViewHolder with a null view, which its !! turns into a NullPointerException,
        // so every item's type must be one of the six constants.
        return if (viewType != ADD_OP_TYPE) {
            AddOperationViewHolder(null, listeners)
        } else AddOperationViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_add_operation, parent, false),
            listeners
        )

    }
}
