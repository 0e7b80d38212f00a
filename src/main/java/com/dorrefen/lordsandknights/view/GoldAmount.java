/*
 * Lays out a row with the gold icon, a "Gold" label, the given amount aligned right and a
 * clickable arrow; the arrow is exposed as the public clickIcon field.
 */
package com.dorrefen.lordsandknights.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrefen.lkclientbeta.R;

public class GoldAmount extends Item {

	public ImageView clickIcon;

	public GoldAmount(final Context context, final Integer amount) {
		super( context );

		LayoutParams layout;
		layout = new LinearLayout.LayoutParams( LayoutParams.FILL_PARENT,
		                                        LayoutParams.FILL_PARENT );
		layout.setMargins( margin, margin, margin, margin );
		this.setLayoutParams( layout );

		IconView icon = new IconView( context, R.drawable.gold_icon );
		super.addView( icon );

		TextView name = new TextView( context );
		setFillFill(name);
		name.setTextAppearance( context, R.style.TextNormal );
		name.setText( R.string.Gold );
		name.setGravity( Gravity.CENTER_VERTICAL );
		super.addView( name );

		layout = new LinearLayout.LayoutParams( LayoutParams.WRAP_CONTENT,
		                                        LayoutParams.FILL_PARENT, 0 );
		layout.setMargins( margin, margin, margin, margin );

		TextView gold = new TextView( context );
		gold.setLayoutParams( layout );
		gold.setTextAppearance( context, R.style.TextNormal );
		// amount must be non-null, because toString on null throws NullPointerException.
		gold.setText( amount.toString() );
		gold.setGravity( Gravity.RIGHT | Gravity.CENTER_VERTICAL );
		super.addView( gold );


		clickIcon = new ImageView( context );
		setWrapWrap(clickIcon);
		// setLayoutParams runs after setWrapWrap, so the arrow ends up with the shared weight-0
		// params.
		clickIcon.setLayoutParams( layout );
		clickIcon.setImageDrawable( context.getResources()
		                                   .getDrawable( R.drawable.clickable_arrow ) );


		super.addView( clickIcon );
	}
}
