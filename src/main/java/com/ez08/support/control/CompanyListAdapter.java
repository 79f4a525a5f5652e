/*
 * Binds the static CompanyList.bids array to list rows. The constructor reads the row layout bytes
 * once, from the file named by the "itemLayout" extra of CompanyList.intent or from a default
 * file, and each new row is inflated from those bytes. A StringBinder copies the name, intro and
 * addr fields into three text views. When a row has an image id, the bitmap from UserImageManager
 * is shown if it has one. Otherwise the default picture is set and the view is handed to
 * displayImage.
 */
package com.ez08.support.control;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ez08.support.DrawableIds;
import com.ez08.support.ViewIds;
import com.ez08.support.data.EzResources;
import com.ez08.support.data2.Message2;
import com.ez08.support.data2.UserImageManager;
import com.ez08.support.view.StringBinder;

final class CompanyListAdapter extends BaseAdapter {
	final CompanyList companyList;
	private byte[] itemLayoutBytes;
	private StringBinder viewBinder;

	public CompanyListAdapter(CompanyList companyList) {
		this.companyList = companyList;
		itemLayoutBytes = EzResources.readFileBytes(CompanyList.intent
				.getStringExtra("itemLayout"));
		// A null result, such as when the extra names no readable file, falls back to the bundled
		// default row layout.
		if (itemLayoutBytes == null) {
			itemLayoutBytes = EzResources.readFileBytes("company_info_item.xml");
		}
		// Paired by index: field i fills view id i, so both arrays must stay the same length.
		String[] fieldNames = new String[] { "name", "intro", "addr" };
		int[] viewIds = new int[] { ViewIds.companyName, ViewIds.companyIntro, ViewIds.companyAddress };
		viewBinder = new StringBinder(fieldNames, viewIds);
	}

	public int getCount() {
		// bids is null until a load reply stores it, and then the list reports no rows.
		return CompanyList.bids == null ? 0 : CompanyList.bids.length;
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0L;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = EzResources.inflateView(itemLayoutBytes);
		}
		// The bounds check stops a position from indexing past a bids array that is shorter than
		// the one the count was taken from.
		if (CompanyList.bids != null && CompanyList.bids.length > position) {
			Message2 bid = CompanyList.bids[position];
			if (bid != null) {
				viewBinder.applyBindings(convertView, bid);
				String imageId = bid.findField("imageid").asString();
				if (imageId != null) {
					ImageView imageView = (ImageView) convertView
							.findViewById(ViewIds.companyImage);
					Bitmap bitmap = UserImageManager.loadBitmap(imageId);
					if (bitmap != null) {
						imageView.setImageBitmap(bitmap);
					} else {
						// A recycled row may still show another company's bitmap, so the default
						// image is set before displayImage is called.
						imageView.setImageResource(DrawableIds.companyDefaultImage);
						imageView.setTag(imageId);
						UserImageManager.displayImage(imageView, imageId);
					}
				}
			}
		}
		return convertView;
	}
}
