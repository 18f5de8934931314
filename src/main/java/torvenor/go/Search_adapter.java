/*
 * Fills list rows with search results, one Search_construct per row. getView inflates search_item
 * only when no recycled row is passed in. It keeps the looked-up child views in an FBViewHolder
 * stored as the row's tag, so reused rows skip the lookups. The holder writes the user's full name
 * and shows the avatar through Picasso or a built-in fallback drawable. It also sets a click
 * handler that passes the user id to the hosting ActivitySpc.
 */
package torvenor.go;

import torvenor.go.data.Search_construct;
import torvenor.go.helper.UiHelper;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class Search_adapter extends ArrayAdapter<Search_construct> {

    public Search_adapter(Context context, ArrayList<Search_construct> SearchConstruct) {
        super(context, 0, SearchConstruct);
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.search_item, parent, false);       //we will link it to a certain xml layout (name of xml layout for 1 item)
            convertView.setTag(new FBViewHolder(convertView));
        }

        // Rows only come from the inflation branch above, which sets the tag, so a recycled row
        // already carries its holder.
        final FBViewHolder holder = (FBViewHolder) convertView.getTag();
        holder.updateItem(getItem(position));

        return convertView;
    }

    private void logMsg(String msg) {
        UiHelper.logMsgWithClassName(this, msg);
    }

    public class FBViewHolder {

        private final TextView name_usera;
        private final ImageView img;
        private final LinearLayout mFullItem;


        public FBViewHolder(final View convertView) {
            name_usera = (TextView) convertView.findViewById(R.id.activityName);
            img = (ImageView) convertView.findViewById(R.id.profile_image);
            mFullItem = (LinearLayout) convertView.findViewById(R.id.fullItem);
        }

        /**
         * Each bind attaches a fresh click listener that captures this item, so a recycled row
         * opens the profile of the item it now shows.
         */
        public void updateItem(final Search_construct search_construct) {
            if (search_construct != null) {
                name_usera.setText(search_construct.user_name + " " + search_construct.user_lastname);
                // Any Picasso load still pending for this ImageView from an earlier item is
                // cancelled before the new one starts, so a slow load cannot land on the recycled
                // row.
                String  avataris = search_construct.user_avatar;


                //########## avatar   ############
                Picasso.with(getContext()).cancelRequest(img);
                // The fixed avatar string, an empty value and the literal text "null" all show the
                // unknown drawable instead of starting a network load.
                if ("www.avatar.sk".equals(avataris)) {
                    img.setImageResource(R.drawable.unknown);
                } else {
                    if (TextUtils.isEmpty(avataris) || "null".equals(avataris)) {
                        img.setImageResource(R.drawable.unknown);
                    } else {

                        Picasso.with(getContext()).load(avataris).into(img);
                    }
                }
                // The context must be an ActivitySpc, or the casts throw ClassCastException. The
                // keyboard is hidden before the selected profile is shown.
                mFullItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        logMsg("on EVENT CLICK");
                        ((ActivitySpc) getContext()).hideKeyboard();
                        ((ActivitySpc)getContext()).showSelectedProfile(search_construct.user_id);
                    }
                });
            }
        }
    }
}
