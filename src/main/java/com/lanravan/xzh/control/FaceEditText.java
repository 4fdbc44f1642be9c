/*
 * EditText whose paste action inserts the clipboard text after running it through
 * FaceConversionUtil.getExpressionString.
 */
package com.lanravan.xzh.control;

import android.content.ClipboardManager;
import android.content.Context;
import android.text.Editable;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.TextView;

import com.lanravan.xzh.utils.FaceConversionUtil;

public class FaceEditText extends EditText {
	public FaceEditText(Context context) {
		super(context);
	}

	public FaceEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public FaceEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}


	public void setText(CharSequence text, TextView.BufferType type){
		SpannableString spannableString = new SpannableString(text);      
		FaceConversionUtil.getExpressionString(getContext(),spannableString.toString());
		super.setText(text, type);      
	}
	
	/**
	 * Handles paste itself: the converted clipboard text goes in at the selection start and true
	 * is returned, even when the clipboard holds no text, so EditText's own paste never runs;
	 * every other menu id falls through to the default handling.
	 */
	public boolean onTextContextMenuItem(int id) {

		boolean ret = false;

		if (id == android.R.id.paste) {
			ClipboardManager clip = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
			CharSequence clipText = clip.getText();
			// the clipboard may hold no text
			if (clipText != null) {
				String vlue = clipText.toString();
				
				//添加转换替换表情代码
				
				Editable editable = getEditableText();
				int cursorSelect = this.getSelectionStart();
				editable.insert(cursorSelect, FaceConversionUtil.getExpressionString(getContext(), vlue));
			}
			ret = true;
		} else {
			ret = super.onTextContextMenuItem(id);
		}

		return ret;
	}
}
