/*
 * Edits a user profile: it shows a UserPage, collects changes from dialogs, grid taps and child
 * screens, and uploads only the changed fields, with an optional new avatar file. The page comes
 * from the "data" intent extra or, if that is absent, from UserHomeTask; bindUserPage fills the
 * views and keeps the page in userPage. Each edit is held in its own field, and an empty, zero, 2
 * or -1 value there means unchanged. saveUserInfo turns the set fields into VolleyEntry pairs and
 * copies them into userPage. On success the updated page is sent on under the action
 * "com.garbetix.app_action_uinfo_updated" and the screen closes.
 */
package com.garbetix.app;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbetix.app.adapter.UserBgGridAdapter;
import com.garbetix.app.adapter.UserListAdapter;
import com.garbetix.app.frag.GenderDialog;
import com.garbetix.app.frag.OptionListDialog;
import com.garbetix.app.model.Place;
import com.garbetix.app.model.User;
import com.garbetix.app.model.UserPage;
import com.garbetix.app.preference.UserPreference;
import com.garbetix.app.task.TaskListener;
import com.garbetix.app.task.UpdateUserInfoTask;
import com.garbetix.app.task.UserHomeTask;
import com.garbetix.app.util.AppUtils;
import com.garbetix.app.util.AsyncImage;
import com.garbetix.app.volley.VolleyEntry;
import com.garbetix.app.widget.ExpandGridView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/*
 * 保存用户信息处理编辑过程包括：
 * 1. 昵称
 * 2. 头像
 * 3. 性别
 * 4. 出生日期
 * 5. 居住城市
 * 6. 个性签名
 * 7. 兴趣标签
 * 8. 首页背景
 */

public class UserInfoEditAct extends BaseSessionAct implements OnItemClickListener {

	/**
	 * Values chosen in the option dialogs, stored as the display strings from the string arrays;
	 * null or empty means the field is left out of the save request.
	 */
	String occupation;
	String relationshipType;
	String spendingType;
	String incomeRange;
	String housingStatus;
	String industry;
	/**
	 * A birthday of 0 means unchanged and keeps it out of the request; age and horoscope only feed
	 * the age label and are never uploaded.
	 */
	private long birthday;
	private int age;
	private int horoscope;

	TextView occupationView;
	TextView relationshipView;
	TextView spendingView;
	TextView incomeView;
	TextView housingView;
	TextView industryView;
	private OptionListDialog occupationDialog;
	private OptionListDialog relationshipDialog;
	private OptionListDialog spendingDialog;
	private OptionListDialog incomeDialog;
	private OptionListDialog housingDialog;
	private OptionListDialog industryDialog;

	private ImageView avatarView;
	private TextView nameView;
	private TextView genderView;
	private TextView ageView;
	private TextView cityView;
	private TextView signatureView;

	String newName;
	/**
	 * Request codes for child screens; they must differ from the literal codes 1, 2 and 3 that
	 * onActivityResult handles for camera, gallery and crop.
	 */
	private final int tagRequest = 16;
	private final int cityRequest = 17;
	private final int signatureRequest = 18;
	private final int birthdayRequest = 19;
	private final int nameRequest = 20;
	/**
	 * A cityId of 0 means no city was picked; cityName is only copied into userPage when cityId is
	 * set.
	 */
	private int cityId;

	private String cityName;
	private String tags;
	private String newSignature;

	/**
	 * Three tag slots, filled by UserListAdapter.bindTags from a tag string.
	 */
	private TextView[] tagViews = new TextView[3];
	private ExpandGridView bgGridView = null;
    private UserBgGridAdapter bgAdapter = null;
	private OptionListDialog photoDialog = null;
	Uri photoUri = null;
	/**
	 * The grid position indexes this array and is the number stored as local_bg, so position 2
	 * shows bg_user_slide_2 and is saved as "2".
	 */
	private int[] bgResIds = {R.drawable.bg_user_slide_0,
			R.drawable.bg_user_slide_1, R.drawable.bg_user_slide_2,
			R.drawable.bg_user_slide_3, R.drawable.bg_user_slide_4,
			R.drawable.bg_user_slide_5};

	private GenderDialog genderDialog = null;
	UserPage userPage = null;
	int gender = 2; // 2 表示未修改性别
	/**
	 * bgIndex is the background read from the page; pendingBgIndex is the grid pick, -1 until the
	 * user taps a cell.
	 */
	private int bgIndex = 0;
	private int pendingBgIndex = -1;
	private TaskListener homeListener = null;

	/**
	 * Passes the page as the Serializable "data" extra, which onCreate binds without a network
	 * load.
	 */
	public static void startEdit(Activity activity, UserPage page) {
		Intent i = new Intent(activity, UserInfoEditAct.class);
		i.putExtra("data", page);
		activity.startActivity(i);
	}

	/**
	 * A null page is ignored and leaves the views as they were. The views and bgAdapter must
	 * already exist, so this can only run after onCreate has looked them up.
	 */
	private void bindUserPage(UserPage page) {
		if(page != null) {
			userPage = page;

			String headerUrl = userPage.getSmall_img();
			AsyncImage.displayUrl(getApplicationContext(), headerUrl,
					avatarView);

			String username = userPage.getUsername();
			nameView.setText(username);

			// Sex 0 shows female and any other value shows male, the same rule as
			// updateGenderText.
			if (userPage.getSex() == 0) {
				genderView.setText(R.string.gender_female);
			} else {
				genderView.setText(R.string.gender_male);
			}

			String age = getResources().getString(R.string.age_format,
					userPage.getAge());
			int horoscope = userPage.getConstellation();
			String html = AppUtils.getMonthName(getApplicationContext(),
					horoscope);
			// The age label is the formatted age, a tab, then the name AppUtils.getMonthName gives
			// for the constellation number; the birthday result redraws it the same way.
			ageView.setText(age + "\t" + html);

			String city = userPage.getCity();
			if (TextUtils.isEmpty(city)) {
				cityView.setText(R.string.place_unkn);
			} else {
				cityView.setText(city);
			}

			signatureView.setText(userPage.getSignature());

			UserListAdapter.bindTags(UserInfoEditAct.this,
					userPage.getTags(), tagViews);
			occupationView.setText(userPage.getZy());
			relationshipView.setText(userPage.getJbdx());
			spendingView.setText(userPage.getXflx());
			incomeView.setText(userPage.getYsyq());
			housingView.setText(userPage.getZsyq());
			industryView.setText(userPage.getMdxg());

			// A local_bg that does not parse leaves bgIndex at its current value, 0 on the first
			// bind; "4" selects the fifth grid cell.
			String bgStr = userPage.getLocal_bg();
			if (!TextUtils.isEmpty(bgStr)) {
				try {
					bgIndex = Integer.parseInt(bgStr);
				} catch (Exception e) {
				}
			}
			bgAdapter.selectItem(bgIndex);
		}
	}

	private void updateAvatarImage() {
		// photoUri here is the crop output, shown from the local file before it is uploaded.
		if (photoUri != null) {
			String path = photoUri.getPath();
			AsyncImage.displayFile(UserInfoEditAct.this, new File(path),
					avatarView);
		}
	}

	private void loadUserInfo() {
		showLoadingDialog();
		int userId = UserPreference.getUserId(getApplicationContext());
		//获取个人主页信息
		if (homeListener == null) {
			homeListener = new TaskListener() {
				@Override
				public void onResult(boolean success, Bundle data) {
					dismissLoadingDialog();
					if (success) {
						UserPage page = (UserPage) data.getSerializable("activity_user_info");
						bindUserPage(page);
					} else {
						AppUtils.showGenericError(getApplicationContext());
					}
				}
			};
		}
		new UserHomeTask(getApplicationContext(), homeListener, userId, null)
				.execute();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.user_info_name_row:
			//修改用户名
			PersonNameAct.start(UserInfoEditAct.this, nameRequest);
			break;
		case R.id.user_info_gender_row:
			//修改性别
			showGenderDialog();
			break;
		case R.id.user_info_city_row:
			//修改所在城市
			ChooseCityAct.start(UserInfoEditAct.this, cityRequest);
			break;
		case R.id.user_info_photo_row:
			//修改头像
			showPhotoPicker();
			break;
		case R.id.user_info_signature_row:
			//修改个性签名
			PersonSignatureAct.start(UserInfoEditAct.this, signatureRequest);
			break;
		case R.id.user_info_tag_row:
			//修改兴趣标签
			ChooseUserTagAct.startForResult(UserInfoEditAct.this, tagRequest);
			break;
		case R.id.user_career_row:
			//修改职业
			showOccupationDialog();
			break;
		case R.id.user_relation_row:
			//修改婚恋关系
			showRelationshipDialog();
			break;
		case R.id.user_spending_row:
			//修改消费类型
			showSpendingDialog();
			break;
		case R.id.user_income_row:
			//修改收入水平
			showIncomeDialog();
			break;
		case R.id.user_housing_row:
			//修改住房条件
			showHousingDialog();
			break;
		case R.id.user_industry_row:
			//修改行业
			showIndustryDialog();
			break;
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_edit:
			saveUserInfo();
			break;
		case R.id.birthday_layout:
			// The result comes back under birthdayRequest with the birthday, age and horoscope
			// extras.
			PersonBirthdayAct.start(UserInfoEditAct.this,birthdayRequest);
		default:
			break;
		}
	}

    /**
     * The camera option keeps the URI that launchCamera returns in photoUri, so result code 1 can
     * crop it. The gallery option leaves photoUri unchanged until result code 2 arrives.
     */
    void showPhotoPicker() {
        if (photoDialog == null) {
			photoDialog = new OptionListDialog(R.string.txt_picker_title,
					R.array.phoBtnTitles, new OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
							case 0:
								photoUri = AppUtils.launchCamera(UserInfoEditAct.this);
								break;
							case 1:
								AppUtils.pickImage(UserInfoEditAct.this);
								break;
							default:
								break;
							}
						}
					});
		}
		showDialogFragment(photoDialog);
	}

	void updateGenderText(int gender) {
		if (gender == 0) {
			genderView.setText(R.string.gender_female);
		} else {
			genderView.setText(R.string.gender_male);
		}
	}

	/**
	 * The first dialog option sets gender 1 and any other option sets 0; either value replaces the
	 * sentinel 2, so the next save sends sex.
	 */
	void showGenderDialog() {
		if (genderDialog == null) {
			genderDialog = new GenderDialog(new OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case 0:
						gender = 1;
						break;
					default:
						gender = 0;
						break;
					}
					updateGenderText(gender);
				}
			});
		}
		showDialogFragment(genderDialog);
	}

	/*职业*/
	void showOccupationDialog() {
		// Each option dialog is built once. Its callback looks the string up again in the same
		// array by index, so which = 3 puts the fourth entry's text both on screen and in the
		// field.
		if (occupationDialog == null) {
			occupationDialog = new OptionListDialog(R.string.person_occupation, R.array.user_occupations,
					new OnClickListener() {  //设置回调函数
						@Override
						public void onClick(DialogInterface dialog, int which) {
							String []  occupations = getResources().getStringArray(R.array.user_occupations);
							occupationView.setText(occupations[which]);     //设置职业显示
							occupation = occupations[which];     //设置职业
						}
					});
		}
		showDialogFragment(occupationDialog);
	}
	/*婚恋关系*/
	 void showRelationshipDialog() {
		 if(relationshipDialog == null){
			 relationshipDialog = new OptionListDialog(R.string.user_marry, R.array.spouse_relation,
					 new OnClickListener() {  //设置回调函数
						 @Override
						 public void onClick(DialogInterface dialog, int which) {
				            String [] relationship = getResources().getStringArray(R.array.spouse_relation);
							 relationshipType = relationship[which];
				           	 relationshipView.setText(relationshipType);   //设置婚恋关系显示
				        }
			        });
		 }
		    showDialogFragment(relationshipDialog);
		}

	/*消费类型*/
	void showSpendingDialog() {
		if (spendingDialog == null) {
			spendingDialog = new OptionListDialog(R.string.user_spending_row, R.array.user_spending,
					new OnClickListener() {  //设置回调函数
						@Override
						public void onClick(DialogInterface dialog, int which) {
							String []  spending = getResources().getStringArray(R.array.user_spending);
							spendingType = spending[which];
							spendingView.setText(spendingType);   //设置消费类型显示
						}
					});
		}
		showDialogFragment(spendingDialog);
	}

	/*收入水平*/
	void showIncomeDialog() {
		if (incomeDialog == null) {
			incomeDialog = new OptionListDialog(R.string.person_income, R.array.user_income,
					new OnClickListener() {  //设置回调函数
						@Override
						public void onClick(DialogInterface dialog, int which) {
							String []  income = getResources().getStringArray(R.array.user_income);
							incomeRange = income[which];
							incomeView.setText(incomeRange);
						}
					});
		}
		showDialogFragment(incomeDialog);
	}

	/*住房条件*/
	void showHousingDialog() {
		if (housingDialog == null) {
			housingDialog = new OptionListDialog(R.string.person_housing_conditions, R.array.user_housing,
					new OnClickListener() {  //设置回调函数
						@Override
						public void onClick(DialogInterface dialog, int which) {
							String []  housing = getResources().getStringArray(R.array.user_housing);
							housingStatus = housing[which];
							housingView.setText(housingStatus);
						}
					});
		}
		showDialogFragment(housingDialog);
	}
	/*所属行业*/
	void showIndustryDialog() {
		if (industryDialog == null) {
			industryDialog = new OptionListDialog(R.string.person_industry, R.array.user_industry,
					new OnClickListener() {  //设置回调函数
						@Override
						public void onClick(DialogInterface dialog, int which) {
							String []  Industry = getResources().getStringArray(R.array.user_industry);
							industry = Industry[which];
							industryView.setText(industry);
						}
					});
		}
		showDialogFragment(industryDialog);
	}

	/**
	 * 保存用户数据
	 */
	void saveUserInfo() {
		// Without a bound page there is nothing to merge the edits into, so the save is refused.
		if (userPage == null) {
			AppUtils.showGenericError(getApplicationContext());
			return;
		}
		// Each changed field is added to the request and is also written into userPage at once,
		// before the server replies.
		List<VolleyEntry> entries = new ArrayList<VolleyEntry>();
		if (!TextUtils.isEmpty(newName)) {
			entries.add(new VolleyEntry("username", newName));
			userPage.setUsername(newName);
		}

		if (gender != 2) {
			entries.add(new VolleyEntry("sex", String.valueOf(gender)));
			userPage.setSex(gender);
		}

		if(birthday!=0){
			entries.add(new VolleyEntry("birthday",String.valueOf(birthday)));
			userPage.setBirthday(birthday);
		}

		// The place id is what the server receives; the city name only goes into the local page.
		if (cityId != 0) {
			entries.add(new VolleyEntry("place_id", String.valueOf(cityId)));
			userPage.setCity(cityName);
		}

		if (!TextUtils.isEmpty(newSignature)) {
			entries.add(new VolleyEntry("signature", newSignature));
			userPage.setSignature(newSignature);
		}

		if (!TextUtils.isEmpty(tags)) {
			entries.add(new VolleyEntry("tags", tags));
			userPage.setTags(tags);
		}

		// The background is sent only after a tap on a cell other than the bound one: with bgIndex
		// 3, tapping 3 sends nothing and tapping 5 sends "5".
		if (bgIndex != pendingBgIndex && pendingBgIndex != -1) {
			entries.add(new VolleyEntry("local_bg", String
					.valueOf(pendingBgIndex)));
			userPage.setLocal_bg(String.valueOf(pendingBgIndex));
		}

		if (!TextUtils.isEmpty(occupation)) {
			entries.add(new VolleyEntry("zy", occupation));
			userPage.setZy(occupation);
		}

		if (!TextUtils.isEmpty(relationshipType)) {
			entries.add(new VolleyEntry("jbdx", relationshipType));
			userPage.setJbdx(relationshipType);
		}

		if (!TextUtils.isEmpty(spendingType)) {
			entries.add(new VolleyEntry("xflx", spendingType));
			userPage.setXflx(spendingType);
		}

		if (!TextUtils.isEmpty(incomeRange)) {
			entries.add(new VolleyEntry("ysyq", incomeRange));
			userPage.setYsyq(incomeRange);
		}

		if (!TextUtils.isEmpty(housingStatus)) {
			entries.add(new VolleyEntry("zsyq", housingStatus));
			userPage.setZsyq(housingStatus);
		}

		if (!TextUtils.isEmpty(industry)) {
			entries.add(new VolleyEntry("mdxg", industry));
			userPage.setMdxg(industry);
		}

		// A new avatar alone is enough to send a request, with an empty entry list and the image
		// path.
		if (entries.isEmpty() && photoUri == null) {
			AppUtils.showToast(getApplicationContext(), R.string.user_info_nochg);
		} else {
			String imgPath = (photoUri == null ? null : photoUri.getPath());
			new UpdateUserInfoTask(getApplicationContext(), updateListener,
					entries, imgPath).execute();
			// The loading dialog shown here is dismissed by updateListener on either outcome.
			showLoadingDialog();
		}
	}

	@Override
	protected void onActivityResult(int reqCode, int resultCode, Intent data) {
		super.onActivityResult(reqCode, resultCode, data);
		// Codes 1, 2 and 3 form the photo flow: capture or pick, then crop, whose returned URI
		// replaces photoUri.
		switch (reqCode) {
		case 2: // 从相册选取
			if (resultCode == RESULT_OK) {
				photoUri = AppUtils.cropImage(UserInfoEditAct.this,
						data.getData());
			}
			break;
		case 1: // 拍照
			if (resultCode == RESULT_OK) {
				// The file at the URI from launchCamera is cropped, and the URI cropImage returns
				// becomes the new photoUri.
				photoUri = AppUtils.cropImage(UserInfoEditAct.this, photoUri);
			} else {
				// The camera wrote no file, so there is no new avatar.
				photoUri = null;
			}
			break;
		case 3: // 裁剪完成
			if (resultCode == RESULT_OK) {
				updateAvatarImage();
			} else {
				// A cancelled crop drops the image, so saveUserInfo will not upload it.
				photoUri = null;
			}
			break;
		case tagRequest: {
			if (resultCode == RESULT_OK) {
				// Tags are kept as the returned string and sent unchanged on save.
				tags = data.getStringExtra("tags");
				UserListAdapter.bindTags(UserInfoEditAct.this, tags, tagViews);
			}
			break;
		}

		case cityRequest: {
			if (resultCode == RESULT_OK) {
				//设置居住城市
				Place place = (Place) data.getSerializableExtra("data");
				// A Place arrives in the "data" extra; its id is what saveUserInfo checks and
				// sends.
				cityName = place.getName();
				cityId = place.getId();
				cityView.setText(cityName);
			}
			break;
		}
		case signatureRequest: {
			//修改个性签名
			if (resultCode == RESULT_OK) {
				newSignature = data.getStringExtra("signature");
				signatureView.setText(newSignature);
			}
			break;
		}
		case birthdayRequest :{
			if(resultCode == RESULT_OK){
				//设置用户生日。年龄。星座
				birthday = data.getLongExtra("birthday",birthday);
                age = data.getIntExtra("age",age);
				horoscope = data.getIntExtra("horoscope",horoscope);
				String age = getResources().getString(R.string.age_format,
						this.age);
				String html = AppUtils.getMonthName(getApplicationContext(),
						horoscope);
				ageView.setText(age + "\t" + html);
			}
			break;
		}
		case nameRequest: {
			//修改用户名
			if (resultCode == RESULT_OK) {
				// A non-empty name here is what makes saveUserInfo send username and refresh the
				// stored name on success.
				newName = data.getStringExtra("name");
				nameView.setText(newName);
			}
			break;
		}

		default:
			break;
		}
	}

	private TaskListener updateListener = new TaskListener() {
		@Override
		public void onResult(boolean success, Bundle data) {
			dismissLoadingDialog();
			if (success) {
				AppUtils.showToast(getApplicationContext(),
						R.string.user_info_update_success);
				// The stored name is only refreshed when the name was edited.
				if (!TextUtils.isEmpty(newName)) {
					UserPreference.saveUserName(getApplicationContext(),
							newName);
				}
				// The server's User is copied over userPage. The page is then passed to
				// startIntent under the action name, which also serves as the extra key.
				User user = (User) data.getSerializable("activity_user_info");
				userPage.copyFromUser(user);
				Intent intent = new Intent("com.garbetix.app_action_uinfo_updated");
				intent.putExtra("com.garbetix.app_action_uinfo_updated", userPage);
				startIntent(intent);
				finish();
			} else {
				AppUtils.showGenericError(getApplicationContext());
			}
		}
	};

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps the photo URI across recreation, so result code 1 can still find the camera file
		// after the activity is rebuilt.
		outState.putParcelable("photoUri", photoUri);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			// Restored before any result arrives, since onActivityResult reads photoUri.
			photoUri = savedInstanceState.getParcelable("photoUri");
		}
		setContentView(R.layout.activity_user_edit_info);

		//用户头像
		avatarView = (ImageView) findViewById(R.id.user_photo);
		//用户名
		nameView = (TextView) findViewById(R.id.user_info_name);
		//用户性别
		genderView = (TextView) findViewById(R.id.user_info_gender);
		//用户年龄
		ageView = (TextView) findViewById(R.id.user_age);
		//用户所在城市
		cityView = (TextView) findViewById(R.id.user_city);
		//用户个性签名
		signatureView = (TextView) findViewById(R.id.user_info_signature);
		// 三个兴趣爱好选择框
		tagViews[0] = (TextView) findViewById(R.id.user_detail_tags_id_0);
		tagViews[1] = (TextView) findViewById(R.id.user_detail_tags_id_1);
		tagViews[2] = (TextView) findViewById(R.id.user_detail_tags_id_2);
		//设置用户主页背景
		bgGridView = (ExpandGridView) findViewById(R.id.user_bg_grid);
		bgAdapter = new UserBgGridAdapter(this, bgResIds);
		bgGridView.setAdapter(bgAdapter);
		bgGridView.setOnItemClickListener(this);
		//设置用户职业
		occupationView = (TextView) findViewById(R.id.user_career_txt);
		//设置婚恋关系
		relationshipView = (TextView) findViewById(R.id.user_relation_txt);
		//设置用户消费类型
		spendingView = (TextView) findViewById(R.id.user_spending_txt);
		//设置用户收入水平
		incomeView = (TextView) findViewById(R.id.user_income_txt);
		//设置用户住房条件
		housingView = (TextView) findViewById(R.id.user_housing_txt);
		//设置用户行业
		industryView = (TextView) findViewById(R.id.user_industry_txt);
		// A page from startEdit is bound directly; without one the page is fetched. bgAdapter must
		// already exist at this point because binding selects a grid cell.
		UserPage page = (UserPage) getIntent().getSerializableExtra("data");
		if(page != null) {
			bindUserPage(page);
		} else {
			loadUserInfo();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (updateListener != null) {
			updateListener.deactivate();
			updateListener = null;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Repeated taps on the same cell do nothing; the pick waits in pendingBgIndex until
		// saveUserInfo compares it with bgIndex.
		if (pendingBgIndex != position) {
			pendingBgIndex = position;
			bgAdapter.selectItem(position);
		}
	}
}
