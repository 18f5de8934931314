/*
 * Draws a category page's header bar, with buttons that ask the activity to move one page left or
 * right and a two-button switch between map and interest views. The page index in the arguments
 * picks one of four bar layouts. onClick sends page moves and view changes to the host through
 * IGoActivity, and it restyles the switch through setShowMapText. setShowMapText changes colours
 * and icons only when the requested state differs from mShowMap.
 */
package torvenor.go;

import torvenor.go.helper.UiHelper;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class FragmentPageBar extends Fragment implements View.OnClickListener {
    private static final String ARG_PAGE_INDEX = "pageIndex";
    private static final String ARG_SHOW_MAP = "showMap";

    /**
     * A layout may lack some of these buttons, so onViewCreated skips any that are missing.
     */
    private static final int[] BTN_CATEGORIES_RES_IDS = new int[]{
            R.id.pageBtnLeft,
            R.id.pageBtnCenter,
            R.id.pageBtnRight
    };

    /**
     * Indexed by page number. Index 0 is also used when there are no arguments, and an index
     * outside 0 to 3 throws ArrayIndexOutOfBoundsException.
     */
    private static final int[] PAGE_LAYOUT_RES_IDS = new int[]{
            R.layout.sport_bar,
            R.layout.culture_bar,
            R.layout.party_bar,
            R.layout.social_bar
    };

    /**
     * Indices into BTN_SWITCHER_RES_IDS and mSwitcherBtns, so their order must match that array.
     */
    private static final int BTN_INTEREST = 0;
    private static final int BTN_MAP = 1;

    private static final int[] BTN_SWITCHER_RES_IDS = new int[]{
            R.id.interest,
            R.id.map
    };

    private int mColorGrey;
    /**
     * Filled in onViewCreated without a null check, so every bar layout must contain both switch
     * buttons.
     */
    final TextView[] mSwitcherBtns = new TextView[BTN_SWITCHER_RES_IDS.length];
    /**
     * Starts as true, so setShowMapText(true) on a fresh view keeps the styling as inflated, and
     * only false restyles the buttons.
     */
    private boolean mShowMap = true;

    public static FragmentPageBar newInstance(int page, boolean showMap) {
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE_INDEX, page);
        args.putBoolean(ARG_SHOW_MAP, showMap);
        FragmentPageBar fragment = new FragmentPageBar();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        logMsg("onCreateView");
        Bundle args = getArguments();
        return inflater.inflate(PAGE_LAYOUT_RES_IDS[args == null ? 0 : args.getInt(ARG_PAGE_INDEX)], container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Typeface tf = UiHelper.getBoldHelvetica(getActivity());

        for (int t = 0; t < BTN_CATEGORIES_RES_IDS.length; t++) {
            TextView button = (TextView)view.findViewById(BTN_CATEGORIES_RES_IDS[t]);
            if (button == null)
                continue;

            button.setTypeface(tf);
            button.setOnClickListener(this);
        }

        for (int t = 0; t < BTN_SWITCHER_RES_IDS.length; t++) {
            mSwitcherBtns[t] = (TextView) view.findViewById(BTN_SWITCHER_RES_IDS[t]);
            mSwitcherBtns[t].setTypeface(tf);
            mSwitcherBtns[t].setOnClickListener(this);
        }

        view.findViewById(R.id.btnMapFrame).setOnClickListener(this);
        view.findViewById(R.id.btnInterestFrame).setOnClickListener(this);

        // Must be set before the setShowMapText call below, which uses it to colour the unselected
        // button.
        mColorGrey = Color.parseColor("#d8d9b4");

        Bundle args = getArguments();
        if (args != null)
            setShowMapText(args.getBoolean(ARG_SHOW_MAP));
    }

    @Override
    public void onClick(View v) {
        final IGoActivity activity= (IGoActivity) getActivity();

        // Page step relative to the current page: -1 for left and 1 for right. The centre and
        // switch buttons keep 0, which sends no pageSelect.
        int pageToSelect = 0; // 0 for no_change_page
        switch (v.getId()) {
            case R.id.pageBtnLeft:
                logMsg("CLICKED pageBtnLeft");
                pageToSelect = -1;
                break;
            case R.id.pageBtnCenter:
                logMsg("CLICKED pageBtnCenter");
                break;
            case R.id.pageBtnRight:
                logMsg("CLICKED pageBtnRight");
                pageToSelect = 1;
                break;

            // A switch button and its surrounding frame act the same: they restyle the switch
            // first, then tell the activity.
            case R.id.btnMapFrame:
            case R.id.map:
                logMsg("CLICKED btn MAP");
                setShowMapText(true);
                activity.showMapOnPage(true);
                break;

            case R.id.btnInterestFrame:
            case R.id.interest:
                logMsg("CLICKED btn INTEREST");
                setShowMapText(false);
                activity.showMapOnPage(false);
                break;
        }

        if (pageToSelect != 0)
            activity.pageSelect(pageToSelect);

    }

    /**
     * On a real change, the selected side gets white text and its active icon, and the other side
     * gets grey text. For example, going from map to interest gives the map button grey text with
     * the map icon, and the interest button white text with the interest icon. Before the view
     * exists, the buttons are null and only mShowMap changes.
     */
    public void setShowMapText(boolean showMap){
        if (mShowMap != showMap) {
            logMsg("SET SHOW " + (showMap ? "MAP" : "INTEREST"));

            mShowMap = showMap;
            if (mSwitcherBtns[BTN_MAP] != null) {
                mSwitcherBtns[BTN_MAP].setTextColor(showMap ? Color.WHITE : mColorGrey);
                mSwitcherBtns[BTN_MAP].setCompoundDrawablesWithIntrinsicBounds(showMap ? R.drawable.view : R.drawable.map, 0, 0, 0);
                mSwitcherBtns[BTN_INTEREST].setCompoundDrawablesWithIntrinsicBounds(showMap ? R.drawable.interest_noclick : R.drawable.interest, 0, 0, 0);
                mSwitcherBtns[BTN_INTEREST].setTextColor(showMap ? mColorGrey : Color.WHITE);
            }
        }
    }

    private void logMsg(String msg){
        UiHelper.logMsgWithClassName(this, msg);
    }
}
