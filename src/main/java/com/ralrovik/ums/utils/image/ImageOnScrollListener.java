/*
 * Tracks list scrolling so image loading can pause during motion. Touch scrolling and flinging set
 * the ListViewAddOn slip flag. Any other state clears it and calls notifyDataSetChanged, so the
 * rows are rebuilt with the flag cleared. After a fling, a background watcher polls the first
 * visible position every 200 ms. Once it stops changing, AbsListView's hidden
 * reportScrollStateChange is invoked with SCROLL_STATE_IDLE on the UI thread, which drives this
 * listener into its idle branch.
 */
package com.ralrovik.ums.utils.image;

import android.os.Handler;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.ralrovik.ums.utils.LogUtil;

import java.lang.reflect.Method;

public class ImageOnScrollListener implements OnScrollListener {
	private static final String TAG = "ImageOnScrollListener";
	
	private ListView listView ;
	private ListViewAddOn addOn;
	
	public ImageOnScrollListener(ListView listView,ListViewAddOn addOn){
		this.listView = listView ;
		this.addOn = addOn ;
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if(scrollState == SCROLL_STATE_TOUCH_SCROLL || scrollState == SCROLL_STATE_FLING){
			addOn.setSlipState(true);
			if (scrollState == SCROLL_STATE_FLING) {
				
				new Thread(getWatcherRunnable()).start();
			}
		}else{
			addOn.setSlipState(false);
			
			BaseAdapter adapter;
			// With headers or footers the list wraps its adapter in a HeaderViewListAdapter, and
			// the wrapped adapter must be a BaseAdapter or the cast throws.
			if(listView.getHeaderViewsCount()>0 || listView.getFooterViewsCount()>0){
				HeaderViewListAdapter ad1 = (HeaderViewListAdapter) listView.getAdapter();
				adapter = (BaseAdapter)ad1.getWrappedAdapter();
			} else{
				adapter = (BaseAdapter) listView.getAdapter();
			}
			
		    
		    adapter.notifyDataSetChanged();
		}
	}
	
	private Runnable getWatcherRunnable(){
		Runnable runnable = new Runnable() {
			
			@Override
			public void run() {
				int i_oldFirstPos;
				int i_currFirstPos=listView.getFirstVisiblePosition();

				// wait until the first visible position stops changing
				while(true){

					i_oldFirstPos=i_currFirstPos;

					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
						break;
					}

					i_currFirstPos=listView.getFirstVisiblePosition();
					
					if(i_currFirstPos == i_oldFirstPos)
					  break;
				}

				// A detached list has no handler; the forced idle report is then skipped.
				Handler h = listView.getHandler();

				if(h != null) {
					h.post(new Runnable(){
						public void run(){
							try {
								// The method is non-public, so reflection and setAccessible are
								// needed; any failure is only logged and the slip flag stays set.
								Method rssc = 
									AbsListView.class.getDeclaredMethod("reportScrollStateChange",
											                            INT_CLASS);
								rssc.setAccessible(true);
								rssc.invoke(listView, OnScrollListener.SCROLL_STATE_IDLE);
							}catch (Exception e) {
								LogUtil.e(TAG, "Failed to change scroll state" + e.toString());
							}
						}
					});
				}
			}
		};
		
		return runnable ;
	}
	
	private final static Class<?>[] INT_CLASS = new Class<?>[]{int.class};
}
