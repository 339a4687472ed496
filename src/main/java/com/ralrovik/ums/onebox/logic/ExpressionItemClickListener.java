/*
 * Handles taps in an emoji grid by sending a backspace key for the delete cell, ignoring some
 * cells on one page, and otherwise inserting the tapped emoji at the cursor of the message box.
 * The layout flag decides which position is the delete cell and which page and positions are
 * ignored.
 */
package com.ralrovik.ums.onebox.logic;

import android.text.SpannableStringBuilder;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.ralrovik.ums.RalroVikDroid;
import com.ralrovik.ums.onebox.utils.EmojiUtil;

public class ExpressionItemClickListener implements AdapterView.OnItemClickListener {

	private EditText sendContentEdt;

	private String type;

	private int page;

	private boolean isVertical;

	public ExpressionItemClickListener(EditText sendContentEdt,
			String type, int page, boolean isVertical) {
		this.sendContentEdt = sendContentEdt;
		this.type = type;
		this.page = page;
		this.isVertical = isVertical;

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (isVertical) {
			// In the vertical layout position 20 is the delete cell; a KEYCODE_DEL press makes the
			// EditText handle it like a hardware backspace.
			if (position == 20) {
				sendContentEdt
						.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,
								KeyEvent.KEYCODE_DEL));
				return;
			} else {
				// On page 6 of the vertical layout, positions 13 and above insert nothing.
				if (page == 6 && position >= 13) {
					return;
				}
			}
		} else {
			if ((position == 27)) {
				sendContentEdt
						.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,
								KeyEvent.KEYCODE_DEL));
				return;
			} else {
				if (page == 5 && position >= 5) {
					return;
				}
			}
		}

		int index = 0;
		SpannableStringBuilder sb = new SpannableStringBuilder(sendContentEdt
				.getText());
		int cl = sendContentEdt.getSelectionStart();
		// The emoji id comes from the tapped cell's tag, which must hold an Integer or this cast
		// throws.
		int id2 = (Integer) view.getTag();
		// Only type "ums" inserts anything; for other types index stays 0, so the text is set back
		// unchanged and the cursor stays put.
		if ("ums".equals(type)) {
			index = EmojiUtil.addUnicode(sb,
					EmojiUtil.getEmojiById(id2,
							RalroVikDroid.getContext()),
					RalroVikDroid.getContext(), cl);
		}
		sendContentEdt.setText(sb);
		// The cursor moves forward by the count addUnicode returns, e.g. a cursor at 4 and a
		// return of 2 gives 6.
		sendContentEdt.setSelection(cl + index);

	}

}
