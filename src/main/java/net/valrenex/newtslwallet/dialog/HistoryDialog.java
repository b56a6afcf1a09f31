/*
 * Shows the details of one History record in a dialog. The constructor stores the record, then
 * onCreate copies its fields into the layout's text views, with colors chosen by category and
 * status, and the exit button dismisses the dialog. The record must be non-null before show, since
 * onCreate reads it directly.
 */
package net.valrenex.newtslwallet.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import net.valrenex.newtslwallet.R;
import net.valrenex.newtslwallet.adapter.data.History;

public class HistoryDialog extends Dialog implements View.OnClickListener {

    private Context mContext;
    private History history;
    private final String TAG = "HistoryDialog";

    private TextView textDate;
    private TextView textTxid;
    private TextView textBalance;
    private TextView textCategory;
    private TextView textFee;
    private TextView textStatus;
    private TextView textTxout;
    private ImageButton btnExit;

    public HistoryDialog(Context context,History history) {
        super(context);
        this.history = history;
        this.mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_history);

        textDate = findViewById(R.id.textDate);
        textTxid = findViewById(R.id.textTxid);
        textBalance = findViewById(R.id.textBalance);
        textCategory = findViewById(R.id.textCategory);
        textFee = findViewById(R.id.textFee);
        textStatus = findViewById(R.id.textStatus);
        textTxout = findViewById(R.id.textTxout);
        btnExit = findViewById(R.id.btnExit);
        btnExit.setOnClickListener(this);

        Log.d(TAG, "onCreate: "+history.toString());

        textDate.setText(history.date);
        textTxid.setText(history.txid);
        // The amount is shown as given with a fixed unit suffix, so a null amount prints as "null
        // STC".
        textBalance.setText(history.amount+" STC");
        // category must be non-null or equals throws, and any value other than exactly "send",
        // including a different case, takes the receive branch.
        if(history.category.equals("send"))
        {
            textCategory.setText(R.string.text_send);
            textCategory.setTextColor(mContext.getResources().getColor(R.color.colorSend));
        }
        else
        {
            textCategory.setText(R.string.text_receive);
            textCategory.setTextColor(mContext.getResources().getColor(R.color.colorReceive));
        }
        textCategory.setText(history.category);
        textFee.setText(history.fee);
        textTxout.setText(history.txout);
        // true shows success in the receive color, while false, the default when never set, shows
        // waiting in the send color.
        if(history.status)
        {
            textStatus.setText(R.string.text_success);
            textStatus.setTextColor(mContext.getResources().getColor(R.color.colorReceive));
        }
        else
        {
            textStatus.setText(R.string.text_wait);
            textStatus.setTextColor(mContext.getResources().getColor(R.color.colorSend));
        }
    }

    @Override
    public void onClick(View view) {
        dismiss();
    }
}
