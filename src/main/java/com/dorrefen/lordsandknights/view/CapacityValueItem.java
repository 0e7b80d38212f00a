/*
 * Shows a capacity row with an icon, a title resource and an "amount / limit" counter. It keeps
 * the amount, the limit and a selected amount as state. Callers change the amount or the limit by
 * a signed value through the update methods, which rewrite the counter text and report whether the
 * amount is still below the limit. The selected amount is tracked separately and never appears in
 * the text.
 */
package com.dorrefen.lordsandknights.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrefen.lkclientbeta.R;

public class CapacityValueItem extends Item {
	
    private Integer amount;
    private Integer limit;
    private Integer selectedAmount;
    private ImageView picture;
    private TextView description;
    private TextView capacity;

    public CapacityValueItem(Context context, Integer currentCapacityAmount, Integer currentCapacityLimit, int title, int imageId) {
        super(context);
        LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        lp.setMargins(margin, margin, margin, margin);
        this.setLayoutParams(lp);

        // Init amount values
        setAmount(currentCapacityAmount);
        setLimit(currentCapacityLimit);
        selectedAmount = 0;
        // Picture
        picture = new IconView(context, imageId);
        setWrapWrap(picture);
        super.addView(picture);
        // Description
        description = new TextView(context);
        setFillFill(description);
        description.setGravity(Gravity.CENTER_VERTICAL);
        description.setText(title);
        description.setTextAppearance(context, R.style.TextNormal);
        super.addView(description);
        // capacity
        capacity = new TextView(context);
        LayoutParams param = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
        param.setMargins(margin, margin, margin, margin);
        capacity.setGravity(Gravity.CENTER_VERTICAL);
        capacity.setLayoutParams(param);
        // The counter starts as, for example, "40 / 100". The update methods later rebuild it from
        // the fields, not from these parameters.
        capacity.setText(currentCapacityAmount + " / " + currentCapacityLimit);
        capacity.setTextAppearance(context, R.style.TextNormal);
        super.addView(capacity);
    }
    
    // Updates the capacity amount and returns whether it is still below the limit
    public boolean updateCapacityAmount(int change) {
    	boolean rtnValue = false;
    	
    	// The change may be negative. With amount 95, limit 100 and change 5, the text becomes
    	// "100 / 100" and the method returns false because the limit has been reached.
    	amount += change;
    	
    	capacity.setText(amount + " / " + limit);
        if(amount < limit) {
        	rtnValue =true;
        }
        else {
        	rtnValue = false;
        }
    	
    	return rtnValue;
    }
    
    // Updates the selected amount of capacity of this item that the user has selected
    public void updateSelectedAmount(int change) {
    	// Only adjusts this counter; the shown text and the amount stay as they are.
    	selectedAmount += change;
    }
    
    /**
     * Works like updateCapacityAmount but moves the limit instead. With amount 100, limit 100 and
     * change 20, the text becomes "100 / 120" and the method returns true.
     */
    public boolean updateCapacityLimit(int change) {
    	boolean rtnValue = false;
    	
    	limit += change;
    	
    	capacity.setText(amount + " / " + limit);
        if(amount < limit) {
        	rtnValue =true;
        }
        else {
        	rtnValue = false;
        }
        
        return rtnValue;
    }

	public Integer getAmount() {
		return amount;
	}
	
	public Integer getSelectedAmount() {
		return selectedAmount;
	}

	public void setAmount(Integer amount) {
		this.amount = amount;
	}

	public Integer getLimit() {
		return limit;
	}

	public void setLimit(Integer limit) {
		this.limit = limit;
	}
    
    
}
