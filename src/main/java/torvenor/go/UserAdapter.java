/*
 * Lists users in rows of row_dialog, each showing the user's name in black and the avatar loaded
 * by Picasso into profile_image.
 */
package torvenor.go;

import torvenor.go.data.Usery;
import torvenor.go.helper.UiHelper;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class UserAdapter extends ArrayAdapter<Usery> {

    public UserAdapter(Context context, ArrayList<Usery> usery) {
        super(context, 0, usery);
        logMsg( "constructor");

    }
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_dialog, parent, false);       //we will link it to a certain xml layout (name of xml layout for 1 item)

        }
        // No view holder is kept, so the name and image views are looked up again every time a row
        // is bound.
        final TextView textView = (TextView) convertView.findViewById(R.id.name);
        textView.setTextColor(Color.parseColor("#000000"));
        final Usery usery = getItem(position);
        textView.setText(usery.user_name);
        String logo = usery.user_avatar;
        ImageView prof = (ImageView) convertView.findViewById(R.id.profile_image);
        // Picasso rejects an empty path string, so an empty avatar is passed as null instead of as
        // an empty path.
        Picasso.with(getContext().getApplicationContext()).load(TextUtils.isEmpty(logo) ? null : logo).into(prof);

        return convertView;
    }
    private void logMsg(String msg) {
        UiHelper.logMsgWithClassName(this, msg);
    }
}
