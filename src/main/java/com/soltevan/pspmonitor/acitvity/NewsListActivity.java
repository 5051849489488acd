/*
 * Shows a paged list of news rows and opens one in NewsActivity when it is tapped. onCreate sets
 * up a list that loads only on pull-up, wires it to loadNews, and makes the first call itself.
 * loadNews fetches one page on a background thread, moves startRow forward, and posts the result
 * back to the UI thread, where addNews appends it to NewsAdapter's list. Pull-up is switched off
 * once a page comes back empty or shorter than limit. Each row's title view carries its News as a
 * tag, which the click handler reads back to build the Intent.
 */
package com.soltevan.pspmonitor.acitvity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bj.utls.CodeUtils;
import com.soltevan.pspmonitor.ActivityUtils;
import com.soltevan.pspmonitor.Application;
import com.soltevan.pspmonitor.News;
import com.soltevan.pspmonitor.api.DataUtils;
import com.soltevan.pspmonitor.basic.BasicSlidingFragmentActivity;
import com.github.calneto.android.common.LocalizationUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import gov.fsm.cpsp.R;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

@SuppressWarnings("deprecation")
public class NewsListActivity extends BasicSlidingFragmentActivity  {
	
	@InjectView(R.id.listView)
	PullToRefreshListView listView;

	NewsAdapter newsAdapter;
	
	/**
	 * First row of the next page to request; only loadNews changes it, and it does so under the
	 * activity lock. With limit 10 the requests run (1, 11), (12, 22), (23, 33), because each step
	 * adds limit + 1.
	 */
	int startRow = 1;
	int limit = 10;

	/**
	 * In the shown code this is called only on the UI thread, so the adapter's list never changes
	 * while the list view is reading it. A null or empty page leaves both the list and the view
	 * untouched.
	 */
	public void addNews(List<News> newsList ) {
		if (CodeUtils.isNotEmpty(newsList)) {
			newsAdapter.add(newsList);
			newsAdapter.notifyDataSetChanged();
		} 
	}
	
	private void loadNews() {
		new Thread() {

			public void run() {
				try {
					final List<News> newsList;
					// startRow moves forward before the result is checked. If the list comes back
					// empty, the same page is not asked for again. A pull during the first load
					// waits here, so each load asks for its own page.
					synchronized (NewsListActivity.this) {
						// The third argument comes from LocalizationUtils.ep. If getNews throws,
						// the next line is skipped and startRow stays where it was, so the
						// following pull asks for the same page again.
						newsList = DataUtils.getNews(startRow, startRow + limit, LocalizationUtils.ep("C","P"));
						startRow = startRow + limit + 1;
					}
					// There are three outcomes. No rows ends paging. A short page, say 7 of 10, is
					// shown and then ends paging. A full page keeps pull-up on. Each branch, and
					// the catch below, calls onRefreshComplete so the spinner stops.
					if (CodeUtils.isEmpty(newsList)) {
						runOnUiThread(new Runnable() {
							public void run() {
								listView.onRefreshComplete();
								listView.setMode(PullToRefreshBase.Mode.DISABLED);
							}
						});
					} else if (newsList.size() < limit) {
						runOnUiThread(new Runnable() {
							public void run() {
								addNews(newsList);
								listView.onRefreshComplete();
								listView.setMode(PullToRefreshBase.Mode.DISABLED);
							}
						});
					} else {
						runOnUiThread(new Runnable() {
							public void run() {
								addNews(newsList);
								listView.onRefreshComplete();
							}
						});
					}
				} catch (Exception e) {
					// A failed fetch only stops the refresh and shows the PleaseOnline message.
					// The mode is left unchanged, so the user can pull again.
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						public void run() {
							listView.onRefreshComplete();
							Toast.makeText(NewsListActivity.this.getApplicationContext(),getString(R.string.PleaseOnline),Toast.LENGTH_SHORT).show();
						}
					});

				}
			}

		}.start();
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_list);
		ActivityUtils.setTitle(this, getString(R.string.latest_news));
		isBack=getIntent().getBooleanExtra("isBack", false);
		newsAdapter = new NewsAdapter();
		// Only a pull from the bottom starts a load, which is why onPullDownToRefresh below is
		// empty.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

		listView.setAdapter(newsAdapter);

		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			}

			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadNews();
			}

		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {			
				// The row's News is read from the title view's tag set in getView, not looked up
				// by the position argument.
				News news=(News)view.findViewById(R.id.title).getTag();
				Intent intent=new Intent();				
				intent.setClass(NewsListActivity.this, NewsActivity.class);
				intent.putExtra("news", news);
				startActivity(intent);
			}

		});

		// Loads the first page at once; every later page comes only from a pull-up.
		loadNews();
	}

	/**
	 * Holds every loaded News in the order it arrived; rows are built from mNewsList by index.
	 */
	class NewsAdapter extends BaseAdapter {
		public List<News> mNewsList = new ArrayList<News>();

		public NewsAdapter() {
		}

		public void add (List<News> newsList) {
			if(CodeUtils.isNotEmpty(newsList)){
				mNewsList.addAll(newsList);
			}			
		}

		public int getCount() {
			return mNewsList.size();
		}

		public Object getItem(int position) {
			return mNewsList.get(position);
		}

		/**
		 * The position doubles as the id. Rows are only ever appended, so an id stays with its
		 * row.
		 */
		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			final News news = mNewsList.get(position);	
			
			// A row view is inflated only when no recycled view is passed in. Its ViewHolder is
			// stored as the view's tag so later calls can skip findViewById.
			if (convertView == null) {
				convertView = LayoutInflater.from(NewsListActivity.this).inflate(R.layout.news_rows, null);
				ViewHolder holder=new ViewHolder();
				holder.title=convertView.findViewById(R.id.title);
				holder.detailed=convertView.findViewById(R.id.detailed);
				holder.image=convertView.findViewById(R.id.image);
				
				convertView.setTag(holder);
			}
			ViewHolder holder=(ViewHolder)convertView.getTag();
			  
			holder.title.setText(news.Ti);
			holder.detailed.setText(news.Me);
			// The item click handler in onCreate reads this tag back to get the row's News.
			holder.title.setTag(news);
			
			// A recycled view may still have a load pending for the row it showed before.
			// Cancelling that load first stops an older image from landing on this row.
			ImageLoader.getInstance().cancelDisplayTask(holder.image);
			ActivityUtils.recycleImageView(holder.image);
			ImageLoader.getInstance().displayImage(news.Im, holder.image,Application.options, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					// show a placeholder while the image is loading
					Bitmap placeholder = BitmapFactory.decodeResource(getResources(), R.drawable.img_news_placeholder);
					((ImageView) view).setImageBitmap(placeholder);
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				}
			});

			return convertView;
		}
		
		/**
		 * Caches a row's child views; one instance lives on each inflated row view.
		 */
		private class ViewHolder{
			TextView title;
			TextView detailed;
			ImageView image;
		}

	}

	
}
