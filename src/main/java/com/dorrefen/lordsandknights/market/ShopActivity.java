/*
 * Shop screen hosted as a child of the game UI activity. It lists the products fetched from the
 * server, shows the player's gold and starts in-app purchases. onCreate starts the billing service
 * and registers mTransactionHandler with BillingHelper, so a finished purchase is reported back
 * here. onStart then builds the product list on the UI thread. A purchase click builds a JSON
 * payload from global session state and asks BillingHelper to buy the product's identifier.
 * Completion triggers a player update, a success dialog and a fresh instance of this screen, shown
 * through the parent.
 */
package com.dorrefen.lordsandknights.market;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.dorrefen.lkclientbeta.R;
import com.dorrefen.lordsandknights.ConnectionManager;
import com.dorrefen.lordsandknights.activities.BKGameUIActivity;
import com.dorrefen.lordsandknights.activities.BKTabTitleBarActivity;
import com.dorrefen.lordsandknights.avtivities.exception.InternalErrorException;
import com.dorrefen.lordsandknights.avtivities.exception.InvalidLoginException;
import com.dorrefen.lordsandknights.avtivities.exception.LostAllHabitatException;
import com.dorrefen.lordsandknights.avtivities.exception.NoConnectionToServerException;
import com.dorrefen.lordsandknights.avtivities.exception.SessionTimeOutException;
import com.dorrefen.lordsandknights.global.GlobalHelper;
import com.dorrefen.lordsandknights.globals.LoginHelper;
import com.dorrefen.lordsandknights.model.BKServerSession;
import com.dorrefen.lordsandknights.model.Product;
import com.dorrefen.lordsandknights.utils.HabitatUtils;
import com.dorrefen.lordsandknights.view.ItemList;
import com.dorrefen.lordsandknights.view.ProductView;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;

public class ShopActivity extends BKTabTitleBarActivity {
    private static final String TAG = "ShopActivity";

    /**
     * Tag passed to the exception handler in makePlayerUpdate, while TAG goes to showError in
     * initView.
     */
    private final String LOG = ShopActivity.class.getSimpleName();

    /**
     * Drawable resource id for the title bar icon, read from the "backid" extra; it is -1 when the
     * extra is absent.
     */
    private int backImageId;

    /**
     * Last product list fetched from the server; it is only assigned when the on-screen list was
     * still empty.
     */
    private List<Product> products;

    private TextView goldCountLabel;

    /**
     * For {@link BKGameUIActivity} contains this activity as child.
     */
    private BKGameUIActivity act;

    /**
     * Ids passed to showDialog and turned into dialogs by onCreateDialog.
     */
    private static final int DIALOG_CANNOT_CONNECT_ID = 1;
    private static final int DIALOG_BILLING_NOT_SUPPORTED_ID = 2;

    // Activity context
    private Context mContext;

    /**
     * Payload sent with each purchase request. It is only overwritten when every required session
     * value is present, so otherwise the payload of an earlier click, or null, is sent.
     */
    private String mPayloadContents = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires this activity to be hosted inside BKGameUIActivity; act is then used
        // for the title bar, loading screen, navigation and progress dialog.
        act = (BKGameUIActivity) this.getParentActivity();

        Intent i = this.getIntent();
        backImageId = i.getIntExtra("backid", -1);

        mContext = this;
        // The billing service is started and the completion handler registered before the layout
        // exists, so both are ready before any purchase button can be clicked.
        startService(new Intent(mContext, BillingService.class));
        BillingHelper.setCompletedHandler(mTransactionHandler);

        setContentView(R.layout.shop);
        // setTitle reads backImageId, so it must run after the extra has been read.
        setTitle();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The thread only posts loadView, so initView, including its server fetch, still runs on
        // the UI thread.
        Thread backgroundThread = new Thread(new Runnable() {

            public void run() {
                loadView();
            }
        });
        backgroundThread.start();
    }

    /**
     * @description Method to refresh the view
     */
    private void loadView() {
        runOnUiThread(new Runnable() {

            public void run() {
                initView();
                // The parent's loading screen is removed only after the list and gold label are
                // filled.
                act.destroyLoadingScreen();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unbind(this.findViewById(R.id.scroller));
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

	/*
     * ------------------------------------------- Controller Methods -------------------------------------------
	 */

    /**
     * @description Retrieves again all data regarding the user
     */

    public void makePlayerUpdate() {
        try {
            // No exception leaves this method: each type is mapped by the exception handler to a
            // string resource id, shown in a dialog, and then the method returns normally.
            ConnectionManager.makeUpdate();
            
        } catch (MalformedURLException e) {
          int message = this.getExceptionHandler().getErrorMessage(e, LOG);
            showErrorDialog(message);
            
        } catch (IOException e) {
          int message = this.getExceptionHandler().getErrorMessage(e, LOG);
            showErrorDialog(message);
            
        } catch (JSONException e) {
          int message = this.getExceptionHandler().getErrorMessage(e, LOG);
            showErrorDialog(message);
            
        } catch (NoConnectionToServerException e) {
          int message = this.getExceptionHandler().getErrorMessage(e, LOG);
            showErrorDialog(message);
            
        } catch (SessionTimeOutException e) {
          int message = this.getExceptionHandler().getErrorMessage(e, LOG);
            showErrorDialog(message);
            
        } catch (InternalErrorException e) {
          int message = this.getExceptionHandler().getErrorMessage(e, LOG);
            showErrorDialog(message);
            
        } catch (InvalidLoginException e) {
          int message = this.getExceptionHandler().getErrorMessage(e, LOG);
            showErrorDialog(message);
            
        } catch (LostAllHabitatException e) {
          int message = this.getExceptionHandler().getErrorMessage(e, LOG);
            showErrorDialog(message);
        }
    }

    public void refreshShopView() {
        // A new instance of this screen, with a fixed title icon, is handed to the parent to show;
        // the new instance reloads the gold label and product list.
        Intent intent = new Intent(this, ShopActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("backid", R.drawable.barplayer);
        intent.putExtras(bundle);

        act.showActivity(intent);
    }

	/*
     * ------------------------------------------- GUI Methods -------------------------------------------
	 */

    /**
     * @description sets the title with changing the button
     */
    public void setTitle() {
        // The title is the name of the current habitat.
        act.initTitleBar(HabitatUtils.getHabitatName(GlobalHelper.currentHabitat, this), true);
        act.showTitleBarButtons(0);

        // getDrawable needs a valid resource id, so callers must supply the "backid" extra.
        act.changeScaledIcons(getResources().getDrawable(backImageId), null);

        act.getTitleBarLeftButton().setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // The loading screen is shown before switching back, so the screen being returned
                // to can remove it once loaded.
                act.showLoadingScreen(v.getContext());
                act.switchBackToLastView();
            }
        });
    }

    public void initView() {
        initFieldValues();
        ItemList productList = (ItemList) findViewById(R.id.product_list);

        // check if the products already loaded
        if (productList.getSize() == 0) {
            try {
                products = ConnectionManager.productArrayAction();

                if (products != null && products.size() > 0) {
                    for (Product p : products) {
                        // Each view gets the shared purchase listener, which is why onClick can
                        // cast its view to ProductView.
                        ProductView aProductView = new ProductView(this, p, purchaseButtonClickHandler);

                        // adding product view to list data structure
                        productList.addItem(aProductView);
                    }
                }
            } catch (MalformedURLException e) {
                // Every failure, including an Error, is reported through showError together with
                // the parent's progress dialog, and the list is left as built so far.
                showError(TAG, e, act.getProgressDialog());
            } catch (IOException e) {
                showError(TAG, e, act.getProgressDialog());
            } catch (JSONException e) {
                showError(TAG, e, act.getProgressDialog());
            } catch (NoConnectionToServerException e) {
                showError(TAG, e, act.getProgressDialog());
            } catch (SessionTimeOutException e) {
                showError(TAG, e, act.getProgressDialog());
            } catch (InternalErrorException e) {
                showError(TAG, e, act.getProgressDialog());
            } catch (InvalidLoginException e) {
                showError(TAG, e, act.getProgressDialog());
            } catch (Exception e) {
                showError(TAG, e, act.getProgressDialog());
            } catch (Error e) {
                showError(TAG, e, act.getProgressDialog());
            }

        }
    }

    public void initFieldValues() {
    	goldCountLabel = (TextView) findViewById(R.id.shop_gold);
    	// Gold is read from the session player, which must already be set; the label only changes
    	// when this method runs again.
    	goldCountLabel.setText(String.valueOf(BKServerSession.player.getGold())); 
    }

    @Override
    protected Dialog onCreateDialog(int id) {
    	Dialog dialog;
        // Any id other than the two known ones yields null.
        switch (id) {
        case DIALOG_CANNOT_CONNECT_ID:
            dialog = createDialog(R.string.cannot_connect_title,
            		R.string.cannot_connect_message);
            break;
        case DIALOG_BILLING_NOT_SUPPORTED_ID:
            dialog = createDialog(R.string.billing_not_supported_title,
            		R.string.billing_not_supported_message);
            break;
        default:
            dialog = null;
        }
        return dialog;
    }

    // Create a simple dialog to describe a particular error
    // condition. The arguments are the IDs of string resources used
    // for the dialog's title and message.
    private Dialog createDialog(int titleId, int messageId) {
        // The help URL resource may contain locale placeholders; the "Learn more" button opens the
        // resulting URI.
        String helpUrl = replaceLanguageAndRegion(getString(R.string.help_url));
        final Uri helpUri = Uri.parse(helpUrl);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        
        // The dialog cannot be cancelled, so the user must tap OK, which only dismisses it because
        // its listener is null, or "Learn more".
        builder.setTitle(titleId)
                .setIcon(android.R.drawable.stat_sys_warning)
                .setMessage(messageId)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(R.string.learn_more, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, helpUri);
                        startActivity(intent);
                    }
                });
        return builder.create();
    }

    /** Replaces the language and/or country of the device into the given string.
     * The pattern "%lang%" will be replaced by the device's language code and
     * the pattern "%region%" will be replaced with the device's country code.
     *
     * @param str the string to transform
     * @return the transformed string
     */
    private String replaceLanguageAndRegion(String str) {
        // Example: with a default locale of French (Canada), "%lang%" becomes "fr" and "%region%"
        // becomes "ca"; a locale with no country replaces "%region%" with an empty string.
        if (str.contains("%lang%") || str.contains("%region%")) {
            Locale locale = Locale.getDefault();
            str = str.replace("%lang%", locale.getLanguage().toLowerCase());
            str = str.replace("%region%", locale.getCountry().toLowerCase());
        }
        return str;
    }

    // Handles click event for purchase button.
    private View.OnClickListener purchaseButtonClickHandler = new View.OnClickListener() {
        public void onClick(View v) {
            ProductView selectedItem = (ProductView) v;
            
            // get product id
        	String identifier = selectedItem.getProduct().identifier;
        	
        	// fill payload
        	if (GlobalHelper.appVersion != null
        			&& BKServerSession.player != null
        			&& LoginHelper.choosedWorld != null) {
        		// Payload carrying client version, device type, player id and world id, serialised
        		// to a JSON string.
        		JsonObject json = new JsonObject();
        		json.addProperty("clientVersion", GlobalHelper.appVersion);
        		json.addProperty("deviceType", LoginHelper.deviceType);
        		json.addProperty("playerId", BKServerSession.player.getId());
        		json.addProperty("worldId", LoginHelper.choosedWorld.getId());
        		
        		mPayloadContents = json.toString();
        	}
        	
            // check billing status
            if (BillingHelper.isBillingSupported()) {
                BillingHelper.requestPurchase(mContext, identifier, mPayloadContents);
    		} else {
                showDialog(DIALOG_BILLING_NOT_SUPPORTED_ID);
            }
        }
    };

	/*
     * ------------------------------------------- Open/On Methods for Activites -------------------------------------------
	 */

	/**
	 * Called when a purchase transaction has completed.
	 */
	public Handler mTransactionHandler = new Handler() {
		// Created while the activity is constructed, so messages are handled on the UI thread; the
		// message contents are ignored.
		@Override
		public void handleMessage(Message msg) {
			// Receive update data from server
			makePlayerUpdate();
			
			// The player update runs first, so the shop reloaded below reads player data after the
			// update call.
			showErrorDialog(getResources().getString(R.string.Gold),
					getResources().getString(R.string.Gold_buy_successful),
					false);

			refreshShopView();
		}
	};
}
