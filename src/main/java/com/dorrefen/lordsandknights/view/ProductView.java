/*
 * Shows one gold product as a clickable row. The row has the gold icon, a label made from the
 * product's sort value followed by the localised word for gold, and an empty price label. The
 * Product object is kept, so a click handler can read it back with getProduct.
 */
package com.dorrefen.lordsandknights.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrefen.lkclientbeta.R;
import com.dorrefen.lordsandknights.model.Product;

/**
 * Row for a purchasable gold package that keeps its Product for click handling.
 */
public class ProductView extends Item {

	static int WOOD = 1;
	static int STONE = 2;
	static int ORE = 3;

	private Product _product;

	public ProductView(Context context, Product product, OnClickListener actionHandler) {

		super(context);
		_product = product;

		// Setup gold image
		ImageView resImage = new IconView(context, R.drawable.gold_icon);
		super.addView(resImage);

		// Setup product information
		TextView description = new TextView(context);
		LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT, 1.0f);
		params.setMargins(margin, margin, margin, margin);
		description.setLayoutParams(params);
		String name = getResources().getString(R.string.Gold);
		// For example, a product whose sort is 500 reads "500 " followed by the Gold string.
		description.setText(product.sort + " " + name);
		description.setGravity(Gravity.CENTER_VERTICAL);
		description.setTextAppearance(context, R.style.TextNormal);
		super.addView(description);

		// Setup price label
		TextView capacity = new TextView(context);
		params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
		capacity.setLayoutParams(params);
		// The price label starts empty, and this class never sets its text.
		capacity.setText("");
		capacity.setGravity(Gravity.CENTER_VERTICAL);
		capacity.setTextAppearance(context, R.style.TextNormal);
		super.addView(capacity);

		// The handler goes on the whole row, so a tap anywhere in it triggers it.
		this.setOnClickListener(actionHandler);
	}

	public Product getProduct() {
		return _product;
	}

	/**
	 * Only the stored product is replaced. The label text built in the constructor is not
	 * refreshed.
	 */
	public void setProduct(Product product) {
		_product = product;
	}
}
