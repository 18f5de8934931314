/*
 * Shows subcategory names in a list and turns a tap on a row into a selection. The click stores
 * the chosen subcategory's id and name in the private "MyPrefs" preferences. It also writes them
 * into the Event passed to the constructor, which the caller still holds. It then clicks the view
 * given to setOkBtn, so the selection is confirmed in one tap.
 */
package torvenor.go;

import torvenor.go.data.Event;
import torvenor.go.data.Subcategory;
import torvenor.go.helper.UiHelper;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class SubcategoryAdapter extends ArrayAdapter<Subcategory> {
    private final SharedPreferences sharedpreferences;
    private final Event mNewEvent;
    private View mOkBtn;

    public SubcategoryAdapter(Context context, ArrayList<Subcategory> subcategory, Event newEvent) {
        super(context, 0, subcategory);
        this.sharedpreferences = this.getContext().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        mNewEvent = newEvent;
        logMsg("constructor");

    }

    /**
     * Must be called before any row is tapped, because the click handler calls performClick on
     * this view.
     */
    public void setOkBtn(View okBtn){
        mOkBtn = okBtn;
    }
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_sub, parent, false);       //we will link it to a certain xml layout (name of xml layout for 1 item)
        }

        final Subcategory subcategory = getItem(position);

        ((TextView) convertView.findViewById(R.id.name)).setText(subcategory.subcategory_name);

        // A new listener is attached on each bind, so it captures the subcategory now shown by
        // this possibly recycled row.
        convertView.findViewById(R.id.full).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String subc_name = subcategory.subcategory_name;
                int subc_id = subcategory.subcategory_id;

                logMsg("SUB_ID" + String.valueOf(subc_id));
                logMsg("SUB_NAME" + subc_name);

                // The id is stored as a String both here and in the event. apply writes the
                // preferences in the background and does not block the click.
                sharedpreferences.edit()
                        .putString("subc_id",String.valueOf(subc_id))
                        .putString("subc_name",subc_name)
                        .apply();

                mNewEvent.subcategory_name = subc_name;
                mNewEvent.subcategory_id = String.valueOf(subc_id);
                mOkBtn.performClick();

            }

        });
        return convertView;
    }
    private void logMsg(String msg) {
        UiHelper.logMsgWithClassName(this, msg);
    }

}
