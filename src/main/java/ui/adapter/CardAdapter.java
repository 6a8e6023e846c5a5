/*
 * Backs a list of saved cards, one row per card. Each row shows the card title, a bank icon looked
 * up from the first six digits of the card number, and a delete button. Tapping delete opens a
 * confirmation dialog. Confirming builds a CardInfo from the card number, the adapter's ownerKey
 * and the row position. It then registers the adapter's callback with PaymentClient and submits
 * that CardInfo. Rows read only from the adapter's own copy of the list.
 */
package ui.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import res.Drawables;
import res.Ids;
import res.Styles;

import app.payment.PaymentClient;

import com.telnono.lib.mpl.view.PaymentViewConfig;

import model.CardInfo;
import model.CardInfo2;

public final class CardAdapter extends ArrayAdapter {

    /**
     * Cast to Activity in getView to get a layout inflater, so a non-Activity context makes row
     * creation fail.
     */
    private final Context context;
    private final List<CardInfo2> cards;
    private final int layoutResId;
    /**
     * Copied into every CardInfo built on confirmation.
     */
    private String ownerKey;
    /**
     * Registered as a PaymentClient listener on each confirmed deletion.
     */
    private PaymentViewConfig callback;

    // Bank logo for each card-number prefix (first six digits).
    private final HashMap<String, Integer> iconResIds = new HashMap<String, Integer>();

    public CardAdapter(Context context, int layoutResourceId, List<CardInfo2> cards, String ownerKey, PaymentViewConfig callback) {
        super(context, layoutResourceId, cards);
        this.context = context;
        this.layoutResId = layoutResourceId;
        // getCount, getItem and getView all read this copy, not the list handed to the superclass.
        // Later changes to the caller's list, or to it through ArrayAdapter's own mutators, do not
        // change what the list shows.
        this.cards = new ArrayList<CardInfo2>(cards);
        this.ownerKey = ownerKey;
        this.callback = callback;

        // Several prefixes point at one shared drawable; for example 207177 reuses the 627648
        // logo. Any prefix missing here gets no icon.
        iconResIds.put("603799", Drawables.bank603799);
        iconResIds.put("589210", Drawables.bank589210);
        iconResIds.put("627648", Drawables.bank627648);
        iconResIds.put("207177", Drawables.bank627648);
        iconResIds.put("627961", Drawables.bank627961);
        iconResIds.put("603770", Drawables.bank603770);
        iconResIds.put("639217", Drawables.bank603770);
        iconResIds.put("628023", Drawables.bank628023);
        iconResIds.put("627760", Drawables.bank627760);
        iconResIds.put("502908", Drawables.bank502908);
        iconResIds.put("627412", Drawables.bank627412);
        iconResIds.put("622106", Drawables.bank622106);
        iconResIds.put("627884", Drawables.bank622106);
        iconResIds.put("639194", Drawables.bank622106);
        iconResIds.put("639347", Drawables.bank639347);
        iconResIds.put("502229", Drawables.bank639347);
        iconResIds.put("627488", Drawables.bank627488);
        iconResIds.put("502910", Drawables.bank627488);
        iconResIds.put("621986", Drawables.bank621986);
        iconResIds.put("639346", Drawables.bank639346);
        iconResIds.put("639607", Drawables.bank639607);
        iconResIds.put("636214", Drawables.bank636214);
        iconResIds.put("502806", Drawables.bank502806);
        iconResIds.put("504706", Drawables.bank502806);
        iconResIds.put("502938", Drawables.bank502938);
        iconResIds.put("603769", Drawables.bank603769);
        iconResIds.put("610433", Drawables.bank610433);
        iconResIds.put("991975", Drawables.bank610433);
        iconResIds.put("627353", Drawables.bank627353);
        iconResIds.put("589463", Drawables.bank589463);
        iconResIds.put("627381", Drawables.bank627381);
        iconResIds.put("505785", Drawables.bank505785);
        iconResIds.put("585983", Drawables.bank627353);
        iconResIds.put("636949", Drawables.bank636949);
        iconResIds.put("505416", Drawables.bank505416);
        iconResIds.put("606373", Drawables.bank606373);
        iconResIds.put("628157", Drawables.bank628157);
        iconResIds.put("505801", Drawables.bank505801);
        iconResIds.put("639370", Drawables.bank639370);
        iconResIds.put("639599", Drawables.bank639599);
        iconResIds.put("170019", Drawables.bank603799);
        iconResIds.put("502937", Drawables.bank502938);
        iconResIds.put("504172", Drawables.bank504172);
        iconResIds.put("505809", Drawables.bank505809);
        iconResIds.put("606256", Drawables.bank606256);
        iconResIds.put("672041", Drawables.bank621986);


    }

    @Override
    public final int getCount() {
        return cards.size();
    }

    @Override
    public final Object getItem(int i) {
        return cards.get(i);
    }

    @Override
    public final long getItemId(int i) {
        // The id is the row position, so it shifts when rows before it change.
        return i;
    }

    @Override
    public final View getView(final int i, View convertView, final ViewGroup viewGroup){
        // A recycled row is reused as is; only a null convertView is inflated, without attaching
        // it to the parent.
        View row = convertView;
        try {
            if(row == null)
            {
                LayoutInflater inflater = ((Activity)context).getLayoutInflater();
                row = inflater.inflate(layoutResId, viewGroup, false);
            }

            final CardInfo2 card = cards.get(i);

            TextView cardName = (TextView)row.findViewById(Ids.cardTitle);
            ImageView img = (ImageView)row.findViewById(Ids.bankIcon);
            ImageView cardDeleteBtn = (ImageView)row.findViewById(Ids.deleteButton);
            cardName.setText(card.getTitle());
            // Each bind attaches a fresh listener that captures this row's card and position, so a
            // recycled view never keeps a previous card's listener.
            cardDeleteBtn.setOnClickListener(new CardDeleteListener(this, card, i));
            // Clearing first stops a recycled row from showing the previous card's logo when the
            // new prefix is unknown.
            img.setImageDrawable(null);
            // A card number shorter than six characters throws here. An unlisted prefix returns
            // null and leaves the icon empty.
            Integer resId = iconResIds.get(card.getCardNumber().substring(0, 6));
            if (resId != null) {
                img.setImageResource(resId);
            }

        } catch (Exception e) {
            // Any failure during binding is only printed. The row comes back as far as it was
            // filled, or null if inflation itself failed.
            e.printStackTrace();
        }
        return row;
    }
    /**
     * Handles both clicks of one deletion: the row button click that opens the dialog, and the
     * dialog button click that confirms it.
     */
    private final class CardDeleteListener implements DialogInterface.OnClickListener, View.OnClickListener {

        private CardAdapter adapter;
        private CardInfo2 card;
        private int position;

        CardDeleteListener(CardAdapter adapter, CardInfo2 card, int position)
        {
            this.adapter = adapter;
            this.card = card;
            this.position = position;
        }
        
        @Override
        public final void onClick(View view) {
            // The dialog's positive button has an empty listener and only closes the dialog. The
            // negative button is wired to this object, so the confirmation comes back through
            // onClick(DialogInterface, int).
            new AlertDialog.Builder(adapter.context, Styles.dialogTheme)
                                           .setTitle("هشدار")
                                           .setMessage(new StringBuilder().append("آیا مایل به حذف کارت به شماره زیر از تمامی درگاه های تابان هستید؟\n\n").append(card.getTitle()).toString())
                                           .setPositiveButton("انصراف", new DialogInterface.OnClickListener() {
                                               @Override
                                               public final void onClick(DialogInterface dlg, int which) {

                                               }
                                           })
                                           .setNegativeButton("ادامه", this)
                                           .show();

        }

        @Override
        public final void onClick(DialogInterface dialogInterface, int i) {
            CardInfo info = new CardInfo();
            info.setCardNumber(card.getCardNumber());
            info.setOwnerKey(adapter.ownerKey);
            // This is the position captured when getView last bound the row, not a lookup at click
            // time.
            info.setPosition(position);

            // init runs before the two getInstance calls on every confirmation. The callback is
            // added as a listener before submitCard, so it is in place when the request starts.
            PaymentClient.init(adapter.context);
            PaymentClient.getInstance(adapter.context).addListener(adapter.callback);
            PaymentClient.getInstance(adapter.context).submitCard(info);

        }
    }
}
