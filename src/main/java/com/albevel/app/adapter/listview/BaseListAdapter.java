/*
 * Abstract base for the list adapters in this package. Its constructors keep the Context, an
 * inflater built from it, an optional AppContext and an optional ListView in public fields that
 * subclasses read in getView. It re-declares the four BaseAdapter methods as abstract, so each
 * subclass must supply them.
 */
package com.albevel.app.adapter.listview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.albevel.app.AppContext;

/**
 * 自定义BaseAdapter
 */
public abstract class BaseListAdapter extends BaseAdapter {
	public LayoutInflater layoutInflater;
	public Context context;
	public AppContext appContext;
	public ListView listView;
	
	/**
	 * The empty constructor leaves every field null, including layoutInflater, so subclasses using
	 * it must not inflate through the base.
	 */
	public BaseListAdapter(){
	}
	
	public BaseListAdapter(Context context){
		this(context, null);
	}
	
	public BaseListAdapter(Context context, AppContext appContext){
		this(context, appContext, null);
	}
	
	protected BaseListAdapter(Context context, AppContext appContext, ListView listView){
		this.context = context;
    	this.layoutInflater = LayoutInflater.from(context);
    	this.appContext = appContext;
    	this.listView = listView;
	}
	
	public abstract int getCount();

	public abstract Object getItem(int position);

	public abstract long getItemId(int position);

	public abstract View getView(int position, View convertView,
			ViewGroup parent);
	
	/**
	 * 类的抽象,相应的需要实现它的子类:
	 * 实现特定的ViewHolder
	 */
   	public static abstract class ViewHolder {
		/**
		 * The layout argument is ignored here; subclasses pass it up and look up their own child
		 * views.
		 */
		public ViewHolder(View layout) {
		}
	}
}
