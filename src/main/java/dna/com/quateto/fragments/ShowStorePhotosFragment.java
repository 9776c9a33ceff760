/*
 * Shows one store photo at full size. onCreateView inflates the layout and gets the shared image
 * URL helper. onActivityCreated then requires both ids in the arguments, finds the store in the
 * cache and asks the activity's image loader for the photo's URL. The loader listener shows the
 * loading view while the image loads, then puts the bitmap or a placeholder drawable into the
 * image view.
 */
package dna.com.quateto.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.quateto.data.objects.GkStoreObject;
import com.quateto.data.objects.StoreManager;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import dna.com.quateto.PhotosContainer;
import dna.com.quateto.R;
import dna.com.quateto.app.utils.CloudinaryHelper;

/**
 * Fragment showing a particular store photo in detail.
 */
public class ShowStorePhotosFragment extends GKBaseFragment
{
	
	/**
	 * Argument key for the photo id, which becomes the last segment of the image path.
	 */
	public static final String KEY_PHOTO_ID = "photo_id";
	
	/**
	 * Argument key for the store id; the store's merchant team id forms the middle of the image
	 * path.
	 */
	public static final String KEY_STORE_ID = "store_id";
	
	private ImageView img;
	
	private CloudinaryHelper cloudinaryHelper;
	
	@Override
	protected void setFragmentTag(String tag_name) {
		TAG = ShowStorePhotosFragment.class.getSimpleName();
	}
	
	@Override
	protected void setContentContainerId() {
		containerId = R.id.contentContainer;
	}
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The helper is fetched here so it is ready when onActivityCreated builds the URL.
		cloudinaryHelper = CloudinaryHelper.getInstance(getActivity());
		return inflater.inflate(R.layout.item_photo, null);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		Bundle args = getArguments();
		// A missing id ends the call with an exception before any path is built or request sent.
		if (args.getString(KEY_PHOTO_ID) == null)
		{
			throw new NullPointerException("Photo Id is null");
		}
		
		if (args.getString(KEY_STORE_ID) == null)
		{
			throw new NullPointerException("Store Id is null");
		}
		
		// Only the in-memory cache is consulted; when the store is not cached, no image is
		// requested and the view stays as inflated.
		final GkStoreObject storeObject = StoreManager.getInstance().getCachedStoreById(args.getString(KEY_STORE_ID));
		
		if (storeObject != null)
		{
			
			// img must be set before the load starts because every callback below writes into it;
			// merchant team id 42 and photo id "abc" give the path "prod/merchants/42/abc".
			img = (ImageView) (getView().findViewById(R.id.photo));
			
			((PhotosContainer) getActivity()).getImageLoader().loadImage(
				cloudinaryHelper.getImageURLFromItem("prod/merchants/"
					+ storeObject.getMerchantTeamId()
					+ "/"
					+ args.getString(KEY_PHOTO_ID), -1, -1, null), new ImageLoadingListener()
			{
				
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					showLoadingView();
				}
				
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					hideLoadingView();
					// Failure and cancellation both hide the loading view and show the same
					// not-available placeholder.
					img.setImageDrawable(getResources().getDrawable(R.drawable.img_not_available_rect));
				}
				
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					hideLoadingView();
					img.setImageBitmap(loadedImage);
				}
				
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					hideLoadingView();
					img.setImageDrawable(getResources().getDrawable(R.drawable.img_not_available_rect));
				}
			});
		}
		
	}
	
}
