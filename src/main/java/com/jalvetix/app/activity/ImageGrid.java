/*
 * Shows a gallery and sharing screen over the shared PhotoStorage list. It has a horizontal strip
 * of thumbnails, a large view of the selected photo, and a share button whose label and action
 * depend on the selected photo's state. The selection is kept as a storage id in selectedPhotoId
 * and copied into the adapter, which highlights the matching thumbnail. Three service buttons add
 * or remove their names in enabledServices. share() either attaches those names to the photo and
 * hands it to UploadService, or falls back to the system share chooser. Two login flows set a flag
 * that onResume checks, re-clicking the button once a token exists. The Facebook flow chains its
 * permission requests through a fragment that has no view.
 */
package com.jalvetix.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.PopupMenu;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;

import com.obvitro.storage.Storage;
import com.jalvetix.app.App;
import com.jalvetix.app.PhotoStorage;
import com.jalvetix.app.R;
import com.jalvetix.app.fragment.FacebookFragment;
import com.jalvetix.app.service.UploadService;
import com.jalvetix.app.utils.Aviary;
import com.jalvetix.app.widget.ServiceButton;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;
import com.twotoasters.android.horizontalimagescroller.widget.HorizontalListView;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;

public class ImageGrid extends FragmentActivity {
	HorizontalListView gridView;
	ImageView main_image;
	Adapter adapter;
	/**
	 * Stays null until a photo is selected, which the enhance button checks.
	 */
	String selectedPhotoId;
	Button shareButton;

    FacebookFragment facebook;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.grid);

		shareButton = (Button) findViewById(R.id.share_button);
		main_image = (ImageView) findViewById(R.id.main_image);
		gridView = (HorizontalListView) findViewById(R.id.image_scroller);
		gridView.setAdapter(adapter = new Adapter(this));
		adapter.notifyDataSetChanged();

		// Updates can come from CatMode's background save thread, so the refresh is posted to run
		// on the list's UI thread.
		PhotoStorage.all().subscribe(new Storage.Subscription() {
			@Override
			public void onUpdate(Storage.Subscription.Action action) {
				gridView.post(new Runnable() {
					@Override
					public void run() {
						adapter.notifyDataSetChanged();
					}
				});
			}
		});

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> l, View view, int position, long id) {
				PhotoStorage.Photo photo = (PhotoStorage.Photo) adapter.getItem(position);
				handlePhotoSelected(photo);
			}
		});

		// Opens with the newest photo selected when the list is not empty.
		if (PhotoStorage.all().size() > 0)
			handlePhotoSelected(PhotoStorage.all().get(0));

		((ServiceButton)findViewById(R.id.ee_button)).setService(obvitroService);
		((ServiceButton)findViewById(R.id.tw_button)).setService(twitterService);
		((ServiceButton)findViewById(R.id.fb_button)).setService(facebookService);

		findViewById(R.id.enhance_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Nothing is selected while the gallery is empty.
				if (selectedPhotoId == null) return;
				// The editor's result comes back through onActivityResult.
				Aviary.start(v.getContext(),
						PhotoStorage.getInstance().get(selectedPhotoId).filePath);
			}
		});

        // The fragment is added by tag with no container, so it has no view; facebookService calls
        // into it for login and permissions.
        facebook = new FacebookFragment();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(facebook, "FacebookFragment").commit();
    }

	/**
	 * Loads the photo into the large view, records its id, and sets the share button to one of
	 * three states. The states are checked in order: local, then sharing, then already shared.
	 */
	private void handlePhotoSelected(final PhotoStorage.Photo photo) {
		if (photo == null) return;

		File file = new File(photo.filePath);
		// MarkTransformation leaves the bitmap unchanged; it only adds "LOLCATZ" to Picasso's
		// cache key.
		Picasso.with(this)
				.load(file)
				.fit()
				.transform(new MarkTransformation("LOLCATZ"))
				.into(main_image);

		selectedPhotoId = PhotoStorage.getInstance().id(photo);

		if(photo.isLocal()) {
			shareButton.setText("Share");
			shareButton.setBackgroundResource(R.drawable.green_button_bg);
			shareButton.setEnabled(true);

			shareButton.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
						share(photo.filePath);
				}
			});
		} else if(photo.isSharing()) {
			shareButton.setText("Sharing...");
			shareButton.setBackgroundResource(R.drawable.dark_button_bg);

			// While sharing, the button is disabled, so no click action runs.
			shareButton.setEnabled(false);
		} else {
			shareButton.setText("View");
			shareButton.setBackgroundResource(R.drawable.dark_button_bg);
			shareButton.setEnabled(true);
			shareButton.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					showPopupMenu();
				}
			});
		}

		// The adapter compares this id with each row's id to pick the highlight.
		adapter.selectedId = selectedPhotoId;
		adapter.notifyDataSetChanged();
	}

	/**
	 * transform returns the source as is. key() gives, for example, "MarkTransformationLOLCATZ",
	 * which keeps these loads in their own cache entries apart from plain loads.
	 */
	public static class MarkTransformation implements Transformation {
		String extra;

		public MarkTransformation(String extra) {
			this.extra = extra;
		}

		@Override
		public Bitmap transform(Bitmap source) {
			return source;
		}

		@Override
		public String key() {
			return getClass().getSimpleName() + extra;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Ends the storage subscription made in onCreate, so no refresh is posted after the screen
		// is gone.
		PhotoStorage.all().unsubscribeAll();
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On a successful edit, the output file goes to the front of the list and the entry
        // matching Aviary.input() is removed.
        if(resultCode == Activity.RESULT_OK && requestCode == Aviary.ACTION_REQUEST_FEATHER) {
			PhotoStorage.Photo photo = new PhotoStorage.Photo();
			photo.filePath = Aviary.output();
            PhotoStorage.all().add(0, photo);
			PhotoStorage.all().removeById(Aviary.input());
			adapter.notifyDataSetChanged();
        }
    }



	/**
	 * Holds the names of enabled services, kept in sync by SocialService.onEnable. A set, so
	 * enabling the same service twice stores it once.
	 */
	HashSet<String> enabledServices = new HashSet<>();

    public void share(String filepath) {
		if(enabledServices.size() > 0) {
			PhotoStorage.Photo photo = PhotoStorage.getInstance().get(selectedPhotoId);
			photo.services.addAll(enabledServices);
			
			PhotoStorage.getInstance().push(photo);
			UploadService.send(photo);
		} else {

			// defaults to default share intent on the Android OS
			Intent sharingIntent = new Intent(Intent.ACTION_SEND);
			sharingIntent.setType("image/jpeg");
			sharingIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + filepath));
			startActivity(Intent.createChooser(sharingIntent, "Share image using"));
		}
	}

    /**
     * Set when a login screen is launched and checked in onResume after returning from it.
     */
    boolean verifyObvitroOnResume = false;
    boolean verifyTwitterOnResume = false;

    /**
     * Base for the three service buttons; onEnable adds or removes this service's name in
     * enabledServices.
     */
    abstract public class SocialService implements ServiceButton.IService {
        public String name;

        public SocialService(String name) {
            super();
            this.name = name;
        }

        @Override
        public void onEnable(boolean enable) {
			if(enable)
                enabledServices.add(name);
            else
                enabledServices.remove(name);
        }
    }

	public ServiceButton.IService obvitroService = new SocialService("obvitro") {
		@Override
		public boolean isAvailable() {
			return App.obvitroAPI.isOAuthValid();
		}

		@Override
		public void onConnect(ServiceButton me) {
			startActivity(new Intent(ImageGrid.this, ObvitroLogin.class));
			verifyObvitroOnResume = true;
		}
	};

	public ServiceButton.IService twitterService = new SocialService("twitter") {
		@Override
		public boolean isAvailable() {
			return TwitterLogin.getToken() != null;
		}

		@Override
		public void onConnect(ServiceButton me) {
			startActivity(new Intent(ImageGrid.this, TwitterLogin.class));
			verifyTwitterOnResume = true;
		}
	};

    public ServiceButton.IService facebookService = new SocialService("facebook") {

        ServiceButton button;
        // Asks the fragment for publish permissions, with postRequestWrite as the callback.
        Runnable requestWrite = new Runnable() {
            @Override
            public void run() {
                facebook.requestFacebookPublishPermissions(postRequestWrite);
            }
        };
        // Clicks the saved button again once the permission step calls back; it does nothing if no
        // button has been saved yet.
        Runnable postRequestWrite = new Runnable() {
            @Override
            public void run() {
                if(button != null)
                    button.performClick();
            }
        };

        @Override
        public boolean isAvailable() {
            // Counts as available only when both email and publish_actions are granted.
            return facebook.hasPermissions(Arrays.asList("email", "publish_actions"));
        }

        @Override
        public void onConnect(ServiceButton me) {
            // Saves the button for the later re-click. With email already granted it goes straight
            // to the publish request; otherwise it connects first and runs requestWrite
            // afterwards.
            button = me;
            if (facebook.hasPermissions(Arrays.asList("email")))
                requestWrite.run();
            else
                facebook.connectToFb(requestWrite, null);
        }
    };


	@Override
	protected void onResume() {
		// Each flag is cleared before checking, so each login launch gets at most one automatic
		// re-click, and only if a token is now present.
		if(verifyObvitroOnResume) {
			verifyObvitroOnResume = false;
			if (obvitroService.isAvailable())
				findViewById(R.id.ee_button).performClick();
		}

		if(verifyTwitterOnResume) {
			verifyTwitterOnResume = false;
			if(TwitterLogin.getToken() != null)
				findViewById(R.id.tw_button).performClick();
		}

		super.onResume();
	}

	/**
	 * Opens where the selected photo was posted: with exactly one result URL it opens that link
	 * directly; otherwise it lists one menu entry per service.
	 */
	public void showPopupMenu() {
		PhotoStorage.Photo photo = PhotoStorage.getInstance().get(selectedPhotoId);

		// shortcut
		if(photo.results.entrySet().size() == 1) {
			// This loop returns on its first pass. A failure to start the browser is swallowed,
			// and the method still returns.
			for(String url : photo.results.values()) {
				try {
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(browserIntent);
				} catch(Exception ex) { }
				return;
			}
		}

		PopupMenu popup = new PopupMenu(this, shareButton);
		// Menu order counts up from 1, so entries follow the map's iteration order.
		int order = 1;
		for(Map.Entry<String, String> e : photo.results.entrySet()) {
			String serviceName = e.getKey();
			// "obvitro" shows as "ObviTro". Other names get a capital first letter, so "twitter"
			// becomes "on Twitter".
			if(serviceName.equals("obvitro")) serviceName = "ObviTro";
			else
				serviceName = serviceName.substring(0,1).toUpperCase() + serviceName.substring(1);

			// For example, the key "twitter" gives the entry "on Twitter", which opens that
			// entry's URL.
			MenuItem item = popup.getMenu().add(Menu.NONE, Menu.NONE, order++, "on "+serviceName);
			final String url = e.getValue();
			item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem menuItem) {
					try {
						Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						ImageGrid.this.startActivity(browserIntent);
					} catch(Exception ex) { }
					return true;
				}
			});
		}

		popup.show();
	}

	/**
	 * Reads PhotoStorage.all() on every call, so the count and rows follow the live list; an
	 * item's id is just its position.
	 */
	public static class Adapter extends BaseAdapter {
		Context context;
		String selectedId;

		public Adapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return PhotoStorage.all().size();
		}

		@Override
		public Object getItem(int i) {
			return PhotoStorage.all().get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			final PhotoStorage.Photo photo = PhotoStorage.all().get(i);

			if (view == null) {
				view = LayoutInflater.from(context).inflate(R.layout.grid_element, null);
				ViewHolder holder = new ViewHolder();
				holder.imageView = (ImageView) view.findViewById(R.id.imageView1);
				view.setTag(holder);
			}

			ViewHolder holder = (ViewHolder) view.getTag();
			// Clears the old bitmap first, because a recycled row would otherwise show the
			// previous photo until Picasso finishes loading.
			holder.imageView.setImageBitmap(null);

			Picasso.with(context)
					.load(new File(photo.filePath))
					.fit()
					.into(holder.imageView);
			
			String photoId = PhotoStorage.getInstance().id(photo);
			// Highlights only when both ids are non-empty and equal. 0x99FFFFFF is white with
			// alpha 0x99, so it is partly transparent.
			if(!TextUtils.isEmpty(photoId) && !TextUtils.isEmpty(selectedId) && selectedId.equals(photoId))
				view.setBackgroundColor(0x99FFFFFF);
			else
				view.setBackgroundColor(Color.TRANSPARENT);
			
			return view;
		}

		static class ViewHolder {
			public ImageView imageView;
		}
	}
}
