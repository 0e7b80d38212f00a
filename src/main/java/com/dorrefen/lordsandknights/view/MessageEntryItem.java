package com.dorrefen.lordsandknights.view;

import android.content.Context;
import android.text.SpannableString;
import android.text.util.Linkify;
import android.widget.TextView;

import com.dorrefen.lkclientbeta.R;

import java.util.regex.Pattern;

public class MessageEntryItem extends Item {
	
    public TextView content;
    
	/**
	 * Constructor
	 * 
	 * @param context
	 */
	public MessageEntryItem(Context context, String msgText) {
		
	         super(context);
	         // Wrapping the text in a SpannableString gives Linkify a buffer it can attach URL
	         // spans to.
	         SpannableString msgbody = new SpannableString(msgText);
	 
	         //Scale parent.
	         LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
	         params.setMargins(margin, margin, margin, margin);
	         super.setLayoutParams(params);
	 
	         LayoutParams paramsText = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
	         paramsText.setMargins(margin, margin, margin, margin);
	         content = new TextView(context);
	         content.setLayoutParams(paramsText);
	         content.setTextAppearance(context, R.style.MessageBody);
	         content.setText(msgbody);
	         // The mask-based Linkify call replaces any URL spans already on the text, so it must
	         // run before the pattern-based call. Otherwise the custom links would be dropped.
	         Linkify.addLinks(content, Linkify.WEB_URLS);
	         Pattern pattern = Pattern.compile("\\bl\\+k://\\S*\\b");
	                 
	         Linkify.addLinks(content, pattern,"l+k");
	         super.addView(content);
	  }
}
