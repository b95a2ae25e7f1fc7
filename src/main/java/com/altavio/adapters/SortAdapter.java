/*
 * Shows car brands in groups: each row has a group title and a grid of brand logos. The
 * constructor copies the map's keys and values into two parallel lists, so getView and the section
 * methods use one position to index both. Tapping a logo saves its logo path in the shared
 * preferences and requests that brand's series list. A successful reply opens a dialog listing the
 * series names. Picking one sends a CarBrandModel to the handler and closes the dialog.
 */
package com.altavio.adapters;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renrelin.frame.components.DialogUtil;
import com.renrelin.frame.httpUtils.HttpManage;
import com.renrelin.frame.utils.BitmapManage;
import com.renrelin.frame.utils.DeviceUtil;
import com.renrelin.frame.utils.L;
import com.renrelin.frame.utils.LogUtil;
import com.renrelin.frame.utils.T;
import com.altavio.R;
import com.altavio.components.MyImageView;
import com.altavio.models.CarBrandModel;
import com.altavio.models.CarLogoModel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SortAdapter extends BaseAdapter implements SectionIndexer {

    Context context;
    /**
     * Keyed by group title. It is only read in the constructor, so later changes to the map's key
     * set do not reach this adapter.
     */
    private LinkedHashMap<String, ArrayList<CarLogoModel>> seriesByBrand = null;
    /**
     * Parallel to seriesLists: index i of both lists comes from the same map entry.
     */
    private List<String> sectionTitles;
    private List<ArrayList<CarLogoModel>> seriesLists;
    private BitmapManage imageManager;
    /**
     * Sent as the l_key parameter of every series request.
     */
    private String accessKey;
    SharedPreferences prefs;
    /**
     * Receives the chosen series as a message from the choose dialog.
     */
    Handler handler;
    /**
     * Replaced on every successful series reply. It is kept so dismissChooseDialog can close the
     * latest one.
     */
    private Dialog chooseDialog;
    private View chooseView;
    
    public SortAdapter(Context context,  LinkedHashMap<String, ArrayList<CarLogoModel>> linkedHashMap ,String accessKey, SharedPreferences prefs, Handler handler) {
    	imageManager = BitmapManage.getInstance(this.context);
    	
    	this.seriesLists = new ArrayList<ArrayList<CarLogoModel>>();
        this.sectionTitles = new ArrayList<String>();
        
        this.context = context;
        this.seriesByBrand = linkedHashMap;
        this.accessKey = accessKey;
        this.prefs = prefs;
        this.handler = handler;
        
        // A LinkedHashMap iterates in insertion order, so rows appear in the order the entries
        // were put into the map.
        Iterator<Map.Entry<String, ArrayList<CarLogoModel>>> iterator = seriesByBrand.entrySet().iterator();
        while(iterator.hasNext()) {
            Map.Entry<String, ArrayList<CarLogoModel>> entry = iterator.next();
            
            sectionTitles.add(entry.getKey());
            seriesLists.add(entry.getValue());
        }
    }
	
	@Override
	public int getCount() {
		// One row per group, not per logo.
		return seriesLists.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns a group's whole logo list, not a single logo.
		return seriesLists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
    
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.logo_item_adapter, null);
			holder.catalog = (TextView) convertView.findViewById(R.id.catalog);
			holder.gridView = (GridView) convertView.findViewById(R.id.mygridview);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// 每组标题设置
		holder.catalog.setText(sectionTitles.get(position));
        
		// Rows are recycled, so each bind gives the grid a new adapter over this position's logos.
		MyGirdViewAdapter myGirdViewAdapter = new MyGirdViewAdapter(context, seriesLists.get(position));
		holder.gridView.setAdapter(myGirdViewAdapter);
		
		// 设置adapter点击事件
		final ArrayList<CarLogoModel> brandModels = seriesLists.get(position);
		
		holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String carLogoId = brandModels.get(position).getCarBrandId();
				String carBrandLogo = brandModels.get(position).getLogo();
				SharedPreferences.Editor editor = prefs.edit();
				// Written with commit, which finishes synchronously before the series request
				// starts.
				editor.putString("carBrandLogo", carBrandLogo);
				editor.commit();
				loadSeries(carLogoId, view);
			}
			
		});
		
		return convertView;
	}

	AlertDialog loadingDialog;
	/**
	 * Each call replaces loadingDialog, and both callbacks dismiss whatever dialog the field holds
	 * when they run. Parameter values are joined into the string as given.
	 */
	private void loadSeries(String carBrandId, View view) {
		loadingDialog = DialogUtil.showLoadingDialog(context, "努力加载中…");
 		String requestParams = "carBrandId=" + 
		 						carBrandId +
				                "&l_key=" + accessKey;
		// The service operation name is a bare query string. The brand id and key travel
		// separately as requestParams.
		String url = "http://api.example:8082/myCar2/myCarService.jws" + "?carSeriesList";
		LogUtil.debug("HCDebug", "---SortAdapter---url=" + url);
		
		HttpManage.request(context, url, requestParams, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// Dismissed before any parsing, so the loading dialog closes on every path through
				// this listener.
				loadingDialog.dismiss();
				if (response != null) {
					try {
						JSONObject rootJsonObject = new JSONObject(response);
						JSONObject errorObject = rootJsonObject.getJSONObject("error");
						int errCode = errorObject.getInt("err_code");
						// Both 0 and 1 count as success. Any other code shows the server's
						// err_msg. A missing "error" object or err_code throws JSONException,
						// which is logged and shows the network retry message.
						if (errCode == 0 || errCode == 1) {
							handleSeriesResponse(rootJsonObject);
					    } else {
		                    String errMsg = errorObject.getString("err_msg");
		                    Toast.makeText(context, errMsg, Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						L.info(e.getMessage());
						Toast.makeText(context, "网络似乎不太好，请稍后重试！", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(context, "网络似乎不太好，请稍后重试！", Toast.LENGTH_SHORT).show();
				}
	        }
			}, new Response.ErrorListener() {
				@Override
                public void onErrorResponse(VolleyError error) {
				// Any Volley error gets the same retry message as a null response.
				loadingDialog.dismiss();
				Toast.makeText(context, "网络似乎不太好，请稍后重试！", Toast.LENGTH_SHORT).show();
		}
	});
 }
	
	/**
	 * Each element of "list" needs string fields name and carSeriesId. A missing field throws
	 * JSONException, which the response listener catches and answers with the retry message. Names
	 * and ids are filled in step, so index i of both describes one series. For example, two
	 * elements give a two-row dialog, and an empty array shows a toast for 3000 instead.
	 */
	final void handleSeriesResponse(JSONObject rootJsonObject) throws JSONException {
		JSONArray list = rootJsonObject.getJSONArray("list");
		
		ArrayList<String> nameList = new ArrayList<String>();
		ArrayList<String> idList = new ArrayList<String>();
		
		for(int i = 0; i < list.length(); i++) {
			JSONObject brandObject = (JSONObject) list.get(i);
			String name = brandObject.getString("name");
			String id = brandObject.getString("carSeriesId");
			nameList.add(name);
			idList.add(id);
		}
		if (nameList.size() > 0) {
			showChooseDialog(nameList, idList);
		} else {
			T.showToast(context, "该品牌暂无车型，待完善", 3000);
		}
	}
	
	/**
	 * Does nothing when no dialog has been made yet or the current one is already closed.
	 */
	final void dismissChooseDialog() {
		if (chooseDialog != null && chooseDialog.isShowing()) {
			chooseDialog.dismiss();
		}
	}
	
	@SuppressLint("NewApi")
	private void showChooseDialog(final ArrayList<String> names, final ArrayList<String> ids) {
		chooseView = LayoutInflater.from(context).inflate(R.layout.dialog_appoint, null);
		chooseDialog = new AlertDialog.Builder(context).create();
		chooseDialog.show();
		
		ListView listView = (ListView) chooseView.findViewById(R.id.lv_choose_type);
		TextView titleText = (TextView) chooseView.findViewById(R.id.tv_choose_type);
		
		ChooseAdapter chooseAdapter = new ChooseAdapter(context, names);
		titleText.setText(context.getString(R.string.car_type));
		listView.setAdapter(chooseAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Names and ids are parallel by index, as built in handleSeriesResponse.
				String choosedName = names.get(position);
				String choosedId = ids.get(position);
				
				CarBrandModel brandModel = new CarBrandModel();
				brandModel.setName(choosedName);
				brandModel.setId(choosedId);
				
				// Message what is 355 and obj is the chosen model, delivered to the handler's
				// target.
				handler.obtainMessage(355, brandModel).sendToTarget();
				dismissChooseDialog();
			}
		});
		chooseDialog.setCanceledOnTouchOutside(true);
		ViewGroup.LayoutParams params = null;
		// With more than five series the height is fixed at 3/5 of the screen, so the list
		// scrolls; otherwise it wraps its content. Width is the screen width minus 200 px: a
		// 1080×1920 screen gives 880×1152. The context must be an Activity, or the casts throw.
		if (chooseAdapter.getCount() > 5) {
			params = new ActionBar.LayoutParams
					(DeviceUtil.getScreenWidth((Activity) context) - 200, 3 * DeviceUtil.getScreenHeight((Activity) context) / 5);
		} else {
			params = new ActionBar.LayoutParams
					(DeviceUtil.getScreenWidth((Activity) context) - 200, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		chooseDialog.setContentView(chooseView, params);
	}
	
	@Override
	public int getPositionForSection(int section) {
		for (int i = 0; i < getCount(); i++) {
			String sortStr = sectionTitles.get(i);
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}
		return -1;
	}
	
	@Override
	public int getSectionForPosition(int position) {
		// Returns the raw first character's code without uppercasing: "Audi" gives 65.
		return sectionTitles.get(position).charAt(0);
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	/**
	 * Stored as the row view's tag so recycled rows skip findViewById.
	 */
	class ViewHolder {
		//每组标题
		TextView catalog = null;
		GridView gridView = null;
	}
	
	/**
	 * Shows one group's logos. As an inner class it uses the outer adapter's imageManager.
	 */
	public class MyGirdViewAdapter extends BaseAdapter {

		private Context context; 
		private ArrayList<CarLogoModel> brandModels = null;
		
		public MyGirdViewAdapter(Context context, ArrayList<CarLogoModel> brandModels) { 
		     this.context = context; 
		     this.brandModels = brandModels;
		}

		@Override
		public int getCount() {
			return brandModels.size();
		}

		@Override
		public Object getItem(int position) {
			return brandModels.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			HolderView holderView = null;
			if(convertView == null) {
				// Cells are recycled through the tag, and the name and logo are rebound on every
				// call.
				convertView = LayoutInflater.from(context).inflate(R.layout.logo_girdview_adapter, null);
				holderView = new HolderView();
				holderView.name = (TextView) convertView.findViewById(R.id.logo_name);
				holderView.logo = (MyImageView) convertView.findViewById(R.id.logo_img);
				convertView.setTag(holderView);
			} else {
			   holderView = (HolderView) convertView.getTag();
			}
			
			holderView.name.setText(brandModels.get(position).getName()); 
			
			// The logo path is appended to the image host. A null path skips loading and clears
			// the image.
			if (brandModels.get(position).getLogo() != null) {
				imageManager.loadImage("http://images.example" + brandModels.get(position).getLogo(), holderView.logo);
			} else {
				holderView.logo.setImageDrawable(null);
			}
		 
		  return convertView; 
		}
		
		class HolderView{
			TextView name;
			MyImageView logo;
		}
	}
	
	/**
	 * Lists series names in the choose dialog, one text row per name.
	 */
	class ChooseAdapter extends BaseAdapter {

		LayoutInflater inflater;
		/**
		 * The initial empty list is always replaced by the constructor argument.
		 */
		List<String> items = new ArrayList<String>();

		public ChooseAdapter(Context context, List<String> items) {
			this.inflater = LayoutInflater.from(context);
			this.items = items;
		}

		class ViewHolder{
			TextView typeText;
		}
		
		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return getItemText(position);
		}

		public String getItemText(int position) {
			return items.get(position);
		}
		
		@Override
		public long getItemId(int itemId) {
			return itemId;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.item_choose_appoint, null);
					
				holder.typeText = (TextView) convertView.findViewById(R.id.tv_type);
					
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
				
			String text = getItemText(position);
			// isEmpty also covers null, and the explicit "" clears text left in a recycled row.
			if(!TextUtils.isEmpty(text)){
				holder.typeText.setText(text);
			} else{
				holder.typeText.setText("");
			}
				
			return convertView;
		}
	}
}
