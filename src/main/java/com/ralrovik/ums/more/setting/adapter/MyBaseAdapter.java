/*
 * Base adapter over a public raw list, objs, that subclasses fill and render. A null list yields
 * zero rows and null items, and each item id is just its position.
 */
package com.ralrovik.ums.more.setting.adapter;

import android.widget.BaseAdapter;

import java.util.List;

public abstract class MyBaseAdapter extends BaseAdapter {
    public List objs;

    public List getObjs() {
        return objs;
    }

    public void setObjs(List objs) {
        this.objs = objs;
    }

    @Override
    public int getCount() {
        return objs != null ? objs.size() : 0;
    }


    @Override
    public Object getItem(int position) {
        return objs != null ? objs.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


}
