/*
 * Feeds a contact picker list that mixes letter header rows with contact rows, and lets the user
 * jump to a letter through a QuickAlphabeticBar. startInitSections builds a map from each head
 * letter to the first row that carries it, then pushes the ordered letters to the bar.
 * getPositionForSection and getSectionForPosition read that map, so startInitSections must run
 * before the list is scrolled by section. Tapping a contact row hands the shown number or e-mail
 * to gotoActivity, which returns it to the calling activity under the result code held in flagPage
 * and closes the picker.
 */
package com.ralrovik.ums.more.setting.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.ralrovik.ums.R;
import com.ralrovik.ums.base.IHeadImageHolder;
import com.ralrovik.ums.contact.view.QuickAlphabeticBar;
import com.ralrovik.ums.utils.LogUtil;
import com.ralrovik.ums.utils.StringUtil;
import com.ralrovik.ums.utils.image.ImageLoader;
import com.ralrovik.ums.utils.image.ListViewAddOn;
import com.ralrovik.ums.utils.transport.syncml.pim.bean.ContactBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Contact list adapter
 */
public class ChooseContactAdapter extends BaseAdapter implements SectionIndexer {

    private final static String TAG = "ChooseContactAdapter";

    private Activity mContext;
    private List<ContactBean> contactList;
    private HashMap<String, Integer> alphaIndexer;
    /**
     * Empty until startInitSections runs, so getSections returns no letters rather than null
     * before then.
     */
    private String[] sections = new String[0];
    private LayoutInflater mInflater;
    /**
     * When true, contact rows fall back to the e-mail address when there is no main number; set
     * through setAddMail.
     */
    private boolean isMail = false;
    private QuickAlphabeticBar alpha;
    private ListViewAddOn listViewAddOn;

    /**
     * Chooses the result code and extra key in gotoActivity; a value other than the six it handles
     * makes a tap do nothing.
     */
    private int flagPage;

    public ChooseContactAdapter(Activity context, List<ContactBean> contactList,
                                int type, ListViewAddOn listViewAddOn, QuickAlphabeticBar alpha) {
        mContext = context;
        this.contactList = contactList;
        this.mInflater = LayoutInflater.from(context);
        this.listViewAddOn = listViewAddOn;
        this.alpha = alpha;
    }

    public void startInitSections(List<ContactBean> contactBeans) {
        initSections(contactBeans);
    }

    @Override
    public int getCount() {
        return contactList != null ? contactList.size() : 0;
    }

    @Override
    public ContactBean getItem(int position) {
        return contactList != null ? contactList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public List<ContactBean> getContactList() {
        return contactList;
    }

    /**
     * Neither notifies the list view nor rebuilds the letter index; startInitSections and
     * notifyDataSetChanged are separate calls.
     */
    public void setContactList(List<ContactBean> contactList) {
        this.contactList = contactList;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ContactBean contactInfo = contactList.get(position);

        final ViewHolder holder;

        // Inflates a new row only when no recycled view is given; recycled rows carry their
        // ViewHolder as the tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.choose_contact_chackbox_item, null);
            holder = new ViewHolder();
            holder.headImage = (ImageView) convertView.findViewById(R.id.contact_head);
            holder.status = (ImageView) convertView.findViewById(R.id.contact_status);
            holder.name = (TextView) convertView.findViewById(R.id.contact_name);
            holder.signature = (TextView) convertView.findViewById(R.id.contact_signature);
            holder.contactLayout = (LinearLayout) convertView.findViewById(R.id.contact_layout);
            holder.groupLayout = (RelativeLayout) convertView.findViewById(R.id.group_layout);
            holder.title = (TextView) convertView.findViewById(R.id.title_text);
            holder.selectedChk = (CheckBox) convertView.findViewById(R.id.choose_contact_selected_contact_chk);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The selection checkbox is never shown in this picker, whatever the recycled row showed
        // before.
        holder.selectedChk.setVisibility(View.GONE);
        // Rows whose sort key ends in "@section" are letter headers, and the title is the text
        // before the last marker, e.g. "A@section" gives "A".
        if (contactInfo.getSimpleSortKey() != null
                && contactInfo.getSimpleSortKey().endsWith("@section")) {
            holder.groupLayout.setVisibility(View.VISIBLE);
            holder.contactLayout.setVisibility(View.GONE);
            String title = contactInfo.getSimpleSortKey().substring(0,
                    contactInfo.getSimpleSortKey().lastIndexOf("@section"));
            holder.title.setText(title);
        } else {
            holder.groupLayout.setVisibility(View.GONE);
            holder.contactLayout.setVisibility(View.VISIBLE);
            // Cleared first because the row may be recycled; contact types other than 0 and 3 keep
            // both lines blank.
            holder.name.setText("");
            holder.signature.setText("");
            if (contactInfo.getContactType() == 3
                    || contactInfo.getContactType() == 0) {
                // The name falls back to the main number when the display name is empty.
                if (!StringUtil.isNullOrEmpty(contactInfo.getDisplayName())) {
                    holder.name.setText(contactInfo.getDisplayName());
                } else if (!StringUtil.isNullOrEmpty(contactInfo.getNumberMain())) {
                    holder.name.setText(contactInfo.getNumberMain());
                }

                // In mail mode the second line prefers the number and then the e-mail; otherwise
                // only the number is shown.
                if (isMail) {
                    if (!StringUtil.isNullOrEmpty(contactInfo.getNumberMain())) {
                        holder.signature.setText(contactInfo.getNumberMain());
                    } else if (!StringUtil.isNullOrEmpty(contactInfo.getEmailMain())) {
                        holder.signature.setText(contactInfo.getEmailMain());
                    }
                } else {
                    if (!StringUtil.isNullOrEmpty(contactInfo.getNumberMain())) {
                        holder.signature.setText(contactInfo.getNumberMain());
                    } else {
                        holder.signature.setText("");
                    }
                }
            }
            holder.status.setVisibility(View.GONE);
            // The head image is requested on every bind, including for contact types whose text
            // stays blank.
            ImageLoader.getInstance().displayImage(holder.headImage,
                    contactInfo.toHeadImageInfo(),
                    listViewAddOn.isSlipping());
            // A new listener is set on every bind so a recycled row never reports a previous
            // contact. The value returned is whatever text the second line shows, number or
            // e-mail, trimmed.
            holder.contactLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    holder.signature.getText().toString();
                    gotoActivity(holder.signature.getText().toString().trim());
                }
            });
        }
        return convertView;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        // Header rows are disabled so they cannot be selected; a null sort key counts as a contact
        // row.
        return getItem(position).getSimpleSortKey() == null ? true :
                !getItem(position).getSimpleSortKey().endsWith("@section");
    }

    /**
     * Any default language other than Chinese or English takes the Cyrillic branch and switches
     * the bar's background image.
     */
    private void initSections(List<ContactBean> items) {
        if (items != null) {
            // Determine whether the phone language is a Russian
            boolean isRussia = false;
            String language = Locale.getDefault().getLanguage();
            if (!language.equals("zh")
                    && !language.equals("en")) {
                isRussia = true;
                alpha.setBackgroundResource(R.drawable.russia_a_z);
            }
            // Rebuilt from scratch on each call, mapping a head letter to the index of the first
            // item carrying it; containsKey skips later items with the same letter.
            alphaIndexer = new HashMap<String, Integer>();
            //Build the name of the starting letter
            for (int i = 0; i < items.size(); i++) {
                ContactBean element = items.get(i);
                String firstChar = element.getNameHeadLetter();
                if (isRussia) {
                    boolean isError = false;
                    if (!StringUtil.isNullOrEmpty(firstChar)) {
                        char ec = firstChar.charAt(0);
                        // neither a Latin nor a Cyrillic capital letter
                        if ((ec > 'Z' || ec < 'A') && (ec < '\u0410' || ec > '\u042f')) {
                            isError = true;
                        }
                    }
                    if (isError) {
                        firstChar = "#";
                    }
                } else {
                    // Outside the Cyrillic branch, any head letter outside A–Z is grouped under
                    // "#"; an empty or null head letter is kept as it is.
                    if (!StringUtil.isNullOrEmpty(firstChar)
                            && (firstChar.charAt(0) > 'Z'
                            || firstChar.charAt(0) < 'A')) {
                        firstChar = "#";
                    }
                }
                if (!alphaIndexer.containsKey(firstChar)) {
                    alphaIndexer.put(firstChar, i);
                }
            }
            Set<String> keys = alphaIndexer.keySet();
            ArrayList<String> keyList = new ArrayList<String>();
            for (String key : keys) {
                LogUtil.d("log", "keys : " + key);
                keyList.add(key);
            }
            // Natural String order puts "#" before Latin letters and Latin letters before Cyrillic
            // ones.
            Collections.sort(keyList);
            List<String> english = new ArrayList<String>();
            // Example in the Cyrillic branch: sorted keys ["#", "A", "B", "Б"] lose "B" and "A" to
            // the temporary list, which sorts to ["A", "B"] and is appended, giving ["#", "Б",
            // "A", "B"]. The next loop turns this into ["Б", "A", "B", "#"].
            if (isRussia) {
                // key value from a to z put in a temporary list in reverse traversal
                for (int i = keyList.size() - 1; i >= 0; i--) {
                    // Iterating from the end lets remove(i) shift only entries already visited.
                    if (keyList.get(i).charAt(0) >= 'A'
                            && keyList.get(i).charAt(0) <= 'Z') {
                        english.add(keyList.remove(i));
                    }
                }
                // the temporary list after the sort , add it to the secondary list
                Collections.sort(english);
                keyList.addAll(english);
                english.clear();
            }
            // Move the "#" key to the end
            for (String key : keyList) {
                // The removal inside the for-each is followed at once by break, so the iterator is
                // never advanced after the list changes.
                if (key.equals("#")) {
                    keyList.remove(key);
                    keyList.add("#");
                    break;
                }
            }
            sections = new String[keyList.size()];
            keyList.toArray(sections);
            // The bar gets the same array that getSections copies, so its letter order matches the
            // section indices.
            alpha.setSections(sections);
        }
    }

    /**
     * Maps a section index to the first row of that letter; needs startInitSections to have filled
     * alphaIndexer and sections.
     */
    public int getPositionForSection(int section) {
        String letter = sections[section];
        return alphaIndexer.get(letter);
    }

    /**
     * Returns the section before the first one that starts past position, never below 0. Example
     * with first rows 0, 5 and 9: position 6 stops at section 2 because 9 > 6 and returns 1. A
     * position past the last start, such as 12, finishes the loop and returns the last section.
     */
    public int getSectionForPosition(int position) {
        int prevIndex = 0;
        for (int i = 0; i < sections.length; i++) {
            if (getPositionForSection(i) > position
                    && prevIndex <= position) {
                prevIndex = Math.max(i - 1, 0);
                break;
            }
            prevIndex = i;
        }
        return prevIndex;
    }

    public Object[] getSections() {

        // A copy is returned so callers cannot reorder the adapter's own array.
        return sections.clone();
    }

    public void setDataSource(List<ContactBean> beans) {
        this.contactList = beans;
    }

    /*
     * Is additional e-mail
     */
    public void setAddMail(boolean flag) {
        this.isMail = flag;
    }

    public void setFlagPage(int flagPage) {
        this.flagPage = flagPage;
    }

    /**
     * Implements IHeadImageHolder to expose the head image view; the other fields are only read in
     * getView.
     */
    public static class ViewHolder implements IHeadImageHolder {
        private ImageView headImage;
        private ImageView status;
        private TextView name;
        private TextView signature;
        private LinearLayout contactLayout;
        private RelativeLayout groupLayout;
        private TextView title;
        private CheckBox selectedChk;

        @Override
        public ImageView getHeadImage() {
            return headImage;
        }
    }

    /**
     * Each handled flagPage value is also the result code passed to setResult, and the activity
     * finishes right after. The extra keys differ: "number" for 10000 and 10001, "result" for
     * 10011, and "numbers" for 10002, 10014 and 10015, so each caller must read the key that
     * matches its code.
     */
    private void gotoActivity(String result) {
        LogUtil.d(TAG, "return result : " + result);
        switch (flagPage) {
            case 10000:
                Intent smsIntent = new Intent();
                smsIntent.putExtra("number", result);
                mContext.setResult(10000,
                        smsIntent);
                mContext.finish();
                break;
            case 10001:
                Intent imsIntent = new Intent();
                imsIntent.putExtra("number", result);
                mContext.setResult(10001,
                        imsIntent);
                mContext.finish();
                break;
            case 10002:
                Intent emailIntent = new Intent();
                emailIntent.putExtra("numbers", result);
                mContext.setResult(10002,
                        emailIntent);
                mContext.finish();
                break;
            case 10011:
                Intent qmodeSelectrent = new Intent();
                qmodeSelectrent.putExtra("result", result);
                mContext.setResult(10011,
                        qmodeSelectrent);
                mContext.finish();
                break;
            case 10014:
                Intent invitationIntent = new Intent();
                invitationIntent.putExtra("numbers", result);
                mContext.setResult(10014,
                        invitationIntent);
                mContext.finish();
                break;
            case 10015:
                Intent roomModify = new Intent();
                roomModify.putExtra("numbers", result);
                mContext.setResult(10015, roomModify);
                mContext.finish();
                break;
            default:
                break;
        }
    }
}
