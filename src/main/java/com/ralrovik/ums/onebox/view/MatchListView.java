/*
 * List of MatchBean suggestions whose rows show a name and a content string. The adapter wraps
 * mList directly, so match and matchContact refill that list in place and then notify the adapter.
 * match queries the email DAO for a keyword. matchContact queries contact numbers and then appends
 * beans from a supplied list whose names contain the keyword, ignoring case. showWhere places the
 * list below an anchor view and records that view in mBindView.
 */
package com.ralrovik.ums.onebox.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrovik.ums.RalroVikDroid;
import com.ralrovik.ums.R;
import com.ralrovik.ums.onebox.logic.OneboxController;
import com.ralrovik.ums.onebox.model.MatchBean;
import com.ralrovik.ums.utils.db.ContactDbHelper;

import java.util.ArrayList;
import java.util.List;

public class MatchListView extends ListView {
    private static final String TAG = "AssociateListView";

    public static final int ZERO = 0;
    public static final int ONE = 1;
    public static final int TWO = 2;

    private RelativeLayout.LayoutParams mParams;
    private ArrayList<MatchBean> mList = new ArrayList<MatchBean>();
    private ArrayAdapter<MatchBean> mAdapter;
    public View mBindView;

    public MatchListView(Context context) {
        super(context);
        setFadingEdgeLength(0);
        // Instances built in code start 400 pixels wide with wrap-content height as a
        // RelativeLayout child. The XML constructor leaves mParams null until showWhere reads the
        // current params.
        mParams = new RelativeLayout.LayoutParams(400,
                LayoutParams.WRAP_CONTENT);
        setLayoutParams(mParams);
        init();
    }

    public MatchListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // The adapter is built on the application context from RalroVikDroid, not the view's own
        // context.
        mAdapter = new ArrayAdapter<MatchBean>(RalroVikDroid.getContext(),
                R.layout.associate_listview_item, mList) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                LinearLayout v = null;
                // A new row is a LinearLayout with the item layout inflated into it. A recycled
                // row is reused as is, so only its tag and two texts are reset for each position.
                if (null == convertView) {
                    v = new LinearLayout(getContext());
                    LayoutInflater inflater = (LayoutInflater) getContext()
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    inflater.inflate(R.layout.associate_listview_item,
                            v, true);
                } else {
                    v = (LinearLayout) convertView;
                }
                MatchBean bean = getItem(position);
                if (null != bean) {
                    // The bean is stored as the row's tag, so a row view carries its own item.
                    v.setTag(bean);

                    TextView name = (TextView) v
                            .findViewById(R.id.associate_name);
                    TextView number = (TextView) v
                            .findViewById(R.id.associate_number);
                    name.setText(bean.name);
                    number.setText(bean.content);
                }
                return v;
            }
        };
        setAdapter(mAdapter);
    }

    public void showWhere(View v) {
        if (null == mParams) {
            // For XML-inflated instances, mParams is the object getLayoutParams returns. Changes
            // to its fields take effect at the view's next layout pass.
            mParams = (RelativeLayout.LayoutParams) getLayoutParams();
        }
        int[] location = new int[2];
        v.getLocationInWindow(location);

        mParams.leftMargin = location[0];
        // Window coordinates become margins. Example: an anchor at window y 100 with height 50
        // gives a topMargin of 135, overlapping the anchor's bottom by 15 pixels.
        mParams.topMargin = location[1] + v.getHeight() - 15;
        mParams.width = v.getWidth();
        mBindView = v;
    }

    public void match(String keyword) {
        ArrayList<MatchBean> matchBeans = OneboxController.getInstance().getEmailDao()
                .matchEmail(keyword);
        // A null result still clears the list, so old suggestions do not stay visible.
        if(matchBeans !=null){
            mList.clear();
            mList.addAll(matchBeans);
        }else{
            mList.clear();
        }
        mAdapter.notifyDataSetChanged();
    }

    public void matchContact(String keyword, List<MatchBean> nameList) {

        ArrayList<MatchBean> matchBeans = ContactDbHelper.getInstance(RalroVikDroid.getContext()).matchNumber(keyword);
        if(matchBeans !=null){
            mList.clear();
            mList.addAll(matchBeans);
        }else{
            mList.clear();
        }
        if (null != nameList) {
            // The keyword must be non-null here. Example: "Li" matches "lily" and "ALICE". These
            // beans are appended after the number matches, so a bean found in both sources appears
            // twice.
            String nameKeyword = keyword.toLowerCase();
            for (int i = 0; i < nameList.size(); i++) {
                MatchBean bean = nameList.get(i);
                if (bean.name != null
                        && bean.name.toLowerCase().contains(nameKeyword)) {
                    mList.add(bean);
                }
            }
        }
        mAdapter.notifyDataSetChanged();
    }
}
