/*
 * Reads, writes and stars device contacts through the Android ContactsContract provider, turning
 * phone data rows into ContactsEntity objects that carry a pinyin spelling and an index letter.
 * The list readers query phone rows and build one entity per row. They then keep one entity per
 * contact id with removeDuplicateUser and sort the result with the shared pinyinComparator.
 * Lookups by number read every phone row and compare numbers after removeAllSpace strips spaces,
 * dashes and parentheses, so each lookup is a full pass. The writers insert, update, star or
 * delete raw contacts and their data rows and post a string event on the default EventBus,
 * updateContact only when some row count is nonzero and insertContacts only when its batch
 * succeeds.
 */
package com.bravolin.contacts.manager;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;
import android.util.Log;

import com.bravolin.businesslib.model.ContactsEntity;
import com.bravolin.contacts.utils.PinyinComparator;
import com.github.promeg.pinyinhelper.Pinyin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;

/**
 * Holds no per-contact state; every method goes to the provider through the Context it is given.
 */
public class ContactsDaoManager {
	/**
	 * Lazily created single instance; getInstance checks it again under the class lock, so
	 * concurrent first calls build only one.
	 */
	private static ContactsDaoManager Instance;
	/**
	 * Comparator used by all three list readers for the final sort; it is assigned in getInstance,
	 * so the sorting methods are reached through that call.
	 */
	private static PinyinComparator pinyinComparator;

	public static ContactsDaoManager getInstance() {
		if (Instance == null) {
			synchronized (ContactsDaoManager.class) {
				if (Instance == null) {
					Instance = new ContactsDaoManager();
				}
			}
		}
		// Runs on every call, not only the first, so each call swaps in a fresh comparator.
		pinyinComparator = new PinyinComparator();
		return Instance;
	}
	/**
	 * Used only by the log line in updateContact; the other log calls pass literal tags.
	 */
	private String TAG = "ContactsDaoManager";

	/**
	 * 从通讯录表中读取联系人
	 * 
	 */
	public List<ContactsEntity> getSystemContactInfos(Context context) {
		// The loop reads columns by index 0 to 5, so this order must match the getString and
		// getLong calls below.
		String[] projection = {
				ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
				ContactsContract.CommonDataKinds.Phone.NUMBER,
				ContactsContract.CommonDataKinds.Phone.PHOTO_ID,
				ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
				ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID,
				ContactsContract.CommonDataKinds.Phone.NUMBER };

		// Stays an empty list when the cursor is null or has no rows, so this method never returns
		// null.
		List<ContactsEntity> getContacts = new ArrayList<ContactsEntity>();
		List<ContactsEntity> contacts = new ArrayList<ContactsEntity>();
		Cursor cursor = context.getContentResolver().query(
				ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection,
				null, null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				ContactsEntity entity = new ContactsEntity();
				// 添加Contact的姓名
				String username = cursor.getString(0);
				// 添加Contact的电话号码
				String phone = cursor.getString(1);
				Long photoId = cursor.getLong(2);
				Integer contactid = cursor.getInt(3);
				Long raw_contact_id = cursor.getLong(4);
				// Column 5 asks for NUMBER a second time, so dataid holds the same text as phone.
				String dataid = cursor.getString(5);
				entity.setPhotoId(photoId);
				entity.setContactId(contactid);
				entity.setId(raw_contact_id);
				entity.setName(username);
				entity.setNumber(phone);

				// Keeps digits only: "(010) 1234-5678" becomes "01012345678" and "+86 138" becomes
				// "86138", while number keeps the original text.
				entity.setPhone(phone.replaceAll("[^0-9]", ""));
				if (!TextUtils.isEmpty(username)) {
					// Pinyin.toPinyin with an empty separator joins the syllables, so "张三" gives
					// "ZHANGSAN" after upper-casing; characters that are not Chinese pass through
					// unchanged.
					String FirstLetter = Pinyin.toPinyin(username, "")
							.toUpperCase(); // 转换null异常

					String first = FirstLetter.substring(0, 1);
					// The index letter becomes "#" when the first character is a digit or one of
					// isSpecialCharacter's symbols: "3D" gives "3" and so "#", while "张三" gives
					// "Z".
					if (Pattern.compile("[0-9]*").matcher(first).matches()
							|| isSpecialCharacter(first)) {
						entity.setFirstLetter("#");
					} else {
						entity.setFirstLetter(first);
					}
					// The whole upper-case spelling is stored, not only its first letter.
					entity.setSpellname(FirstLetter);
				} else {
					entity.setFirstLetter("#");
					// no name: empty texts, which the list's search can match against
					entity.setName("");
					entity.setSpellname("");
				}
				// Because dataid comes from the repeated NUMBER column, the note field gets the
				// raw number text here and not the text of any Note row.
				entity.setNote(dataid);
				contacts.add(entity);
			}
			cursor.close();
		}

		// A contact with several numbers yields one phone row per number, so duplicates are
		// removed by contact id before the sort.
		if (contacts.size() > 0) {
			getContacts = removeDuplicateUser(contacts);
			if (getContacts != null && getContacts.size() > 0) {
				Collections.sort(getContacts, pinyinComparator);
			}
		}
		return getContacts;
	}

	/**
	 * 按联系人ID去重
	 * 
	 * @param contacts2
	 * @return
	 */
	private ArrayList<ContactsEntity> removeDuplicateUser(
			List<ContactsEntity> contacts2) {
		// The TreeSet compares only contact ids, so entities that share an id count as equal and
		// add keeps the one already present: rows (id 7, A) then (id 7, B) leave only A.
		Set<ContactsEntity> set = new TreeSet<ContactsEntity>(
				new Comparator<ContactsEntity>() {
					@Override
					public int compare(ContactsEntity person1,
							ContactsEntity person2) {
						// 按联系人ID升序排列
						return person1.getContactId().compareTo(
								person2.getContactId());
					}
				});
		set.addAll(contacts2);
		// The copy comes out in ascending contact id order; callers that need name order sort it
		// afterwards.
		ArrayList<ContactsEntity> contacts = new ArrayList<ContactsEntity>(set);
		return contacts;
	}

	/**
	 * 获取未收藏的联系人
	 * 
	 * @param context
	 * @return
	 */
	public List<ContactsEntity> getIsNoKeepedContacts(Context context) {
		// These are the same columns as the full reader without the repeated number column, so no
		// note is set on these entities.
		String[] projection = {
				ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
				ContactsContract.CommonDataKinds.Phone.NUMBER,
				ContactsContract.CommonDataKinds.Phone.PHOTO_ID,
				ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
				ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID };
		List<ContactsEntity> getContacts = new ArrayList<ContactsEntity>();
		List<ContactsEntity> contacts = new ArrayList<ContactsEntity>();
		// STARRED = 0 keeps the phone rows of contacts that are not starred; the value is written
		// directly into the selection string.
		Cursor cursor = context.getContentResolver().query(
				ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection,
				ContactsContract.RawContacts.STARRED + " =  0 ", null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				ContactsEntity entity = new ContactsEntity();
				// 添加Contact的姓名
				String username = cursor.getString(0);
				// 添加Contact的电话号码
				String phone = cursor.getString(1);
				Long photoId = cursor.getLong(2);
				Integer contactid = cursor.getInt(3);
				Long raw_contact_id = cursor.getLong(4);

				entity.setPhotoId(photoId);
				entity.setContactId(contactid);
				entity.setId(raw_contact_id);

				// Unlike getSystemContactInfos, names are trimmed here and a null name becomes the
				// empty string.
				entity.setName(username == null ? "" : username.trim());
				entity.setNumber(phone);
				entity.setPhone(phone.replaceAll("[^0-9]", ""));
				// An empty or null name gives an empty spelling, which the next line maps to "#";
				// isSpecialCharacter matches "#", so the index letter ends up "#".
				String FirstLetter = TextUtils.isEmpty(username) ? "" : Pinyin.toPinyin(username, "").toUpperCase(); // 转换null异常

				String first = FirstLetter.isEmpty() ? "#" : FirstLetter.substring(0, 1);
				if (Pattern.compile("[0-9]*").matcher(first).matches()
						|| isSpecialCharacter(first)) {
					entity.setFirstLetter("#");
				} else {
					entity.setFirstLetter(first);
				}
				entity.setSpellname(FirstLetter);
				contacts.add(entity);
			}
			cursor.close();
		}
		if (contacts.size() > 0) {
			getContacts = removeDuplicateUser(contacts);
			if (getContacts != null && getContacts.size() > 0) {
				Collections.sort(getContacts, pinyinComparator);
			}

		}
		return getContacts;
	}

	/**
	 * 获取已经收藏的联系人
	 * 
	 * @param context
	 * @return
	 */
	public List<ContactsEntity> getKeepedContacts(Context context) {
		// Builds entities exactly as getIsNoKeepedContacts does; only the STARRED value in the
		// selection differs.
		String[] projection = {
				ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
				ContactsContract.CommonDataKinds.Phone.NUMBER,
				ContactsContract.CommonDataKinds.Phone.PHOTO_ID,
				ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
				ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID };
		List<ContactsEntity> getContacts = new ArrayList<ContactsEntity>();
		List<ContactsEntity> contacts = new ArrayList<ContactsEntity>();
		Cursor cursor = context.getContentResolver().query(
				ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection,
				ContactsContract.RawContacts.STARRED + " =  1 ", null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				ContactsEntity entity = new ContactsEntity();
				// 添加Contact的姓名
				String username = cursor.getString(0);
				// 添加Contact的电话号码
				String phone = cursor.getString(1);
				Long photoId = cursor.getLong(2);
				Integer contactid = cursor.getInt(3);
				Long raw_contact_id = cursor.getLong(4);
				entity.setPhotoId(photoId);
				entity.setContactId(contactid);
				entity.setId(raw_contact_id);

				entity.setName(username == null ? "" : username.trim());
				entity.setNumber(phone);
				entity.setPhone(phone.replaceAll("[^0-9]", ""));
				String FirstLetter = TextUtils.isEmpty(username) ? "" : Pinyin.toPinyin(username, "").toUpperCase(); // 转换null异常

				String first = FirstLetter.isEmpty() ? "#" : FirstLetter.substring(0, 1);
				if (Pattern.compile("[0-9]*").matcher(first).matches()
						|| isSpecialCharacter(first)) {
					entity.setFirstLetter("#");
				} else {
					entity.setFirstLetter(first);
				}
				entity.setSpellname(FirstLetter);
				contacts.add(entity);
			}
			cursor.close();
		}
		if (contacts.size() > 0) {
			getContacts = removeDuplicateUser(contacts);
			if (getContacts != null && getContacts.size() > 0) {
				Collections.sort(getContacts, pinyinComparator);
			}
		
		}
		return getContacts;
	}

	/**
	 * 判断某联系人是否被收藏
	 * 
	 * @param context
	 * @param ContactsId
	 * @return
	 */
	public boolean isKeepedContactsForContactId(Context context,
			int ContactsId) {
		String[] projection = {
				ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
				ContactsContract.CommonDataKinds.Phone.NUMBER,
				ContactsContract.CommonDataKinds.Phone.PHOTO_ID,
				ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
				ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID };
		// Asks for the starred phone rows of one contact id, with the int id concatenated into the
		// selection.
		Cursor cursor = context.getContentResolver().query(
				ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection,
				ContactsContract.RawContacts.STARRED + " =  1 AND contact_id = "+ContactsId, null, null);
		// One entity is reused for every row, so after the loop it holds the last matching row;
		// the method uses it only to tell whether any row was read.
		ContactsEntity entity = new ContactsEntity();
		if (cursor != null) {
			while (cursor.moveToNext()) {
				// 添加Contact的姓名
				String username = cursor.getString(0);
				// 添加Contact的电话号码
				String phone = cursor.getString(1);
				Long photoId = cursor.getLong(2);
				Integer contactid = cursor.getInt(3);
				Long raw_contact_id = cursor.getLong(4);
				
				
				
				
				entity.setPhotoId(photoId);
				entity.setContactId(contactid);
				entity.setId(raw_contact_id);
				
				entity.setName(username);
				entity.setNumber(phone);
				entity.setPhone(phone.replaceAll("[^0-9]", ""));
				if (!TextUtils.isEmpty(username)) {
					String FirstLetter = Pinyin.toPinyin(username, "")
							.toUpperCase(); // 转换null异常
					
					String first = FirstLetter.substring(0, 1);
					if (Pattern.compile("[0-9]*").matcher(first).matches()
							|| isSpecialCharacter(first)) {
						entity.setFirstLetter("#");
					} else {
						entity.setFirstLetter(first);
					}
					entity.setSpellname(FirstLetter);
				} else {
					entity.setFirstLetter("#");
				}
			}
			
			cursor.close();
			// A contact id is set only inside the loop, so the check treats a null id as no
			// starred row for this contact.
			if(entity.getContactId()==null){
				return false;
			}
			
			Log.i("获取到的收藏夹数据","phone="+entity.getNumber());
			return true;
		}
		// A null cursor is reported as not starred.
		return false;

	}

	/**
	 * 根据联系人获取联系人头像
	 * 
	 * @param context
	 * @param phone
	 * @return
	 */
	public Bitmap getImagesByPhone(Context context, String phone) {
		// Despite its name, this variable ends up holding the contact id, which is what the
		// display-photo URI is built from.
		Long photoIdLong = 0l;
		if (TextUtils.isEmpty(phone)) {
			return null;
		}
		// Each getContactForPhone call reads every phone row and runs a note query, and this
		// method makes up to three such calls for one number.
		if(getContactForPhone(context, phone)==null){
			return null;
		}
		// getContactForPhone returns an entity without a contact id when no number matches, so
		// this check turns an unknown number into a null result.
		if(getContactForPhone(context, phone).getContactId()==null){
			return null;
		}
		photoIdLong = Long.valueOf(getContactForPhone(context, phone)
				.getContactId());
		
		ContentResolver contentResolver = context.getContentResolver();
		// Builds the display_photo path under the contact's URI, which serves the full-size photo
		// of the aggregate contact.
		Uri uri = ContentUris.withAppendedId(
				ContactsContract.Contacts.CONTENT_URI, photoIdLong);
		uri = Uri.withAppendedPath(uri,
				ContactsContract.Contacts.Photo.DISPLAY_PHOTO);
		// For a contact without a display photo, openAssetFileDescriptor throws
		// FileNotFoundException, an IOException, so control reaches the catch and the method
		// returns null.
		try {
			AssetFileDescriptor afd = contentResolver.openAssetFileDescriptor(
					uri, "r");
			try {
				// decodeStream reads the whole stream before the finally block closes the
				// descriptor.
				return BitmapFactory.decodeStream(afd.createInputStream());
			} finally {
				afd.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			Log.e("aura", "getImagesByPhone=====出异常e="+e.toString());
		}
		return null;
	}
	/**
	 * 根据联系人获取联系人头像
	 * 
	 * @param context
	 * @param contactId
	 * @return
	 */
	public Bitmap getImagesByPhone(Context context, Long contactId) {
		// Performs the same photo lookup as the String overload but takes the contact id directly,
		// so it skips the phone-number scans.
		if(contactId==null){
			return null;
		}
		ContentResolver contentResolver = context.getContentResolver();
		Uri uri = ContentUris.withAppendedId(
				ContactsContract.Contacts.CONTENT_URI, contactId);
		uri = Uri.withAppendedPath(uri,
				ContactsContract.Contacts.Photo.DISPLAY_PHOTO);
		try {
			AssetFileDescriptor afd = contentResolver.openAssetFileDescriptor(
					uri, "r");
			try {
				return BitmapFactory.decodeStream(afd.createInputStream());
			} finally {
				afd.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			Log.e("aura", "getImagesByPhone=====出异常e="+e.toString());
		}
		return null;
	}

	/**
	 * Deletes one raw contact by id and returns the provider's row count, 0 when no such id
	 * exists; the event is posted in either case.
	 */
	public int deleteContact(Context context, long raw_contact_id) {
		int result;
		ContentResolver resolver = context.getContentResolver();
		Uri uri = ContentUris.withAppendedId(
				ContactsContract.RawContacts.CONTENT_URI, raw_contact_id);
		result = resolver.delete(uri, null, null);
		EventBus.getDefault().post("20003");// 刷新数据

		return result;

	}

	/**
	 * 批量添加联系人
	 * 
	 * @param context
	 * @param entities
	 * @return
	 */
	public int insertContacts(Context context, List<ContactsEntity> entities) {
		// Returned as is when applyBatch throws; otherwise it is replaced by the result count.
		int result = 1;
		ArrayList<ContentProviderOperation> contentProviderOperations = new ArrayList<ContentProviderOperation>();
		for (ContactsEntity entity : entities) {
			// Skips any entity whose number already equals a stored one after removeAllSpace; each
			// check reads every phone row.
			if (isExistenceForContacts(context, entity.getNumber())) {
				continue;// 如果手机号号码已经存在，跳过该联系人
			}
			// Position of this contact's RawContacts insert in the batch. The data inserts below
			// back-reference it so the provider fills RAW_CONTACT_ID with the new id. With two
			// plain contacts the second gets index 3, after the raw, name and phone inserts of the
			// first.
			int rawContactInsertIndex = contentProviderOperations.size();
			// Null account type and name create a raw contact not tied to any sync account;
			// yield-allowed lets the provider break a long batch into smaller transactions.
			contentProviderOperations.add(ContentProviderOperation
					.newInsert(RawContacts.CONTENT_URI)
					.withValue(RawContacts.ACCOUNT_TYPE, null)
					.withValue(RawContacts.ACCOUNT_NAME, null)
					.withYieldAllowed(true).build());

			contentProviderOperations.add(ContentProviderOperation
					.newInsert(Data.CONTENT_URI)
					.withValueBackReference(Phone.RAW_CONTACT_ID,
							rawContactInsertIndex)
					.withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE)
					.withValue(StructuredName.DISPLAY_NAME, entity.getName())
					.withYieldAllowed(true).build());

			// 给联系人设置电话号码
			contentProviderOperations.add(ContentProviderOperation
					.newInsert(Data.CONTENT_URI)
					.withValueBackReference(Phone.RAW_CONTACT_ID,
							rawContactInsertIndex)
					.withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
					.withValue(Phone.NUMBER, entity.getNumber())
					.withValue(Phone.TYPE, Phone.TYPE_MOBILE)
					.withValue(Phone.LABEL, "").withYieldAllowed(true).build());

			// 给联系人设置备注
			if (!TextUtils.isEmpty(entity.getNote())) {
				contentProviderOperations.add(ContentProviderOperation
						.newInsert(Data.CONTENT_URI)
						.withValueBackReference(Phone.RAW_CONTACT_ID,
								rawContactInsertIndex)
						.withValue(Data.MIMETYPE, Note.CONTENT_ITEM_TYPE)
						.withValue(Note.NOTE, entity.getNote())
						.withYieldAllowed(true).build());
			}

			// 添加头像
			if (entity.getPhotoBitmap() != null) {
				Bitmap sourceBitmap = entity.getPhotoBitmap();
				// The photo is stretched to exactly 800 by 530 pixels whatever its aspect ratio
				// and then PNG-encoded; PNG is lossless, so the quality value 80 does not change
				// the bytes.
				Bitmap scaledBitmap = Bitmap.createScaledBitmap(sourceBitmap,
						800, 530, true);
				Log.i("wechat",
					"压缩后图片的大小" + (scaledBitmap.getByteCount() / 1024)
						+ "KB宽度为" + scaledBitmap.getWidth() + "高度为"
						+ scaledBitmap.getHeight());
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				scaledBitmap.compress(Bitmap.CompressFormat.PNG, 80, out);
				byte[] photo = out.toByteArray();
				contentProviderOperations
						.add(ContentProviderOperation
								.newInsert(Data.CONTENT_URI)
								.withValueBackReference(Phone.RAW_CONTACT_ID,
										rawContactInsertIndex)
								.withValue(Data.MIMETYPE,
										Photo.CONTENT_ITEM_TYPE)
								.withValue(Data.DATA2, 2)
								.withValue(Photo.PHOTO, photo)
								.withYieldAllowed(true).build());
			}

		}
		try {
			// All collected operations run as one batch against the contacts authority; an
			// exception is caught and only printed.
			ContentProviderResult[] contentProviderResults = context
					.getContentResolver().applyBatch(ContactsContract.AUTHORITY,
							contentProviderOperations);
			EventBus.getDefault().post("20003");// 刷新数据

			// The count is per operation, not per contact: two contacts, one of them with a note,
			// give 3 + 4 = 7.
			result = contentProviderResults.length;
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (OperationApplicationException e) {
			e.printStackTrace();
		}

		return result;

	}

	/**
	 * 添加联系人
	 * 
	 * @param context
	 * @param entity
	 * @return
	 */
	public int insertConstacts(Context context, ContactsEntity entity) {
		// Inserting empty values creates a raw contact with default account fields.
		ContentValues values = new ContentValues();
		Uri rawContactUri = context.getContentResolver().insert(
				ContactsContract.RawContacts.CONTENT_URI, values);
		// parseId reads the new raw contact id from the last segment of the returned URI, and each
		// data row below is tied to that id.
		long rawContactId = ContentUris.parseId(rawContactUri);

		values.clear();
		values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
		values.put(ContactsContract.Data.MIMETYPE,
				ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
		// This path stores the name as GIVEN_NAME, while the batch insert stores DISPLAY_NAME.
		values.put(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME,
				entity.getName());
		context.getContentResolver().insert(ContactsContract.Data.CONTENT_URI,
				values);

		values.clear();
		values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
		values.put(ContactsContract.Data.MIMETYPE,
				ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
		values.put(ContactsContract.CommonDataKinds.Phone.NUMBER,
				entity.getNumber());
		values.put(ContactsContract.CommonDataKinds.Phone.TYPE,
				ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
		context.getContentResolver().insert(ContactsContract.Data.CONTENT_URI,
				values);

		// A note row is written only when the note is non-empty.
		if (!TextUtils.isEmpty(entity.getNote())) {
			values.clear();
			values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
			values.put(ContactsContract.Data.MIMETYPE,
					ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE);
			values.put(ContactsContract.CommonDataKinds.Note.NOTE,
					entity.getNote());
			context.getContentResolver().insert(
					ContactsContract.Data.CONTENT_URI, values);
		}

		if (entity.getPhotoBitmap() != null) {
			Bitmap sourceBitmap = entity.getPhotoBitmap();
			Bitmap scaledBitmap = Bitmap.createScaledBitmap(sourceBitmap, 800,
					530, true);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			scaledBitmap.compress(Bitmap.CompressFormat.PNG, 80, out);
			Log.e("aura", "压缩后图片的大小" + (scaledBitmap.getByteCount() / 1024)
					+ "KB宽度为" + scaledBitmap.getWidth() + "高度为"
					+ scaledBitmap.getHeight());

			byte[] input = out.toByteArray();
			values.clear();
			values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
			values.put(ContactsContract.Data.MIMETYPE,
					ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE);
			values.put(ContactsContract.CommonDataKinds.Photo.PHOTO, input);
			Uri uri = context.getContentResolver().insert(
					ContactsContract.Data.CONTENT_URI, values);
			Log.e("aura", "insertConstacts==========uri=" + uri);
		}

		EventBus.getDefault().post("20003");// 刷新数据

		// The phone row inserted above normally lets getConstactsIdForRawId find this raw id and
		// return the aggregate contact id; it returns -1 when no phone row carries the id.
		return getConstactsIdForRawId(context, rawContactId);
	}

	/**
	 * 根据raw_contact->ID获取联系人的ID
	 * 
	 * @param context
	 * @param rawId
	 * @return
	 */
	public int getConstactsIdForRawId(Context context, long rawId) {
		// Stays -1 when no phone row has the given raw id, which includes contacts without any
		// phone number.
		int contactids = -1;
		String[] projection = {
				ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
				ContactsContract.CommonDataKinds.Phone.NUMBER,
				ContactsContract.CommonDataKinds.Phone.PHOTO_ID,
				ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
				ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID };
		// Reads every phone row and compares ids in Java instead of filtering in the query,
		// stopping at the first match.
		Cursor cursor = context.getContentResolver().query(
				ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection,
				null, null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {

				Long raw_contact_id = cursor.getLong(4);
				// The long is compared with the unboxed Long, so equal ids match by value.
				if (rawId == raw_contact_id) {
					contactids = cursor.getInt(3);
					break;
				}

			}
			cursor.close();
		}
		return contactids;
	}

	/**
	 * 把某联系人添加到收藏夹
	 * 
	 * @param context
	 * @param rawContactId
	 */
	public void addKeepedContacts(Context context, long rawContactId) {
		// Stars the raw contact row with this id; the list readers filter their rows on this flag.
		ContentResolver resolver = context.getContentResolver();
		ContentValues values = new ContentValues();
		Uri uri = ContentUris.withAppendedId(
				ContactsContract.RawContacts.CONTENT_URI, rawContactId);
		values.put(ContactsContract.Contacts.STARRED, 1);
		resolver.update(uri, values, null, null);
		// Posts a different event string from the one used after inserts and edits.
		EventBus.getDefault().post("20004");// 添加收藏数据为于未收藏列表更新
	}

	/**
	 * 移除收藏夹
	 */
	public void removeKeepedContacts(Context context, long rawContactId) {
		ContentResolver resolver = context.getContentResolver();
		ContentValues values = new ContentValues();
		Uri uri = ContentUris.withAppendedId(
				ContactsContract.RawContacts.CONTENT_URI, rawContactId);
		// Clears the flag that addKeepedContacts sets, then posts its own event string.
		values.put(ContactsContract.Contacts.STARRED, 0);
		resolver.update(uri, values, null, null);
		EventBus.getDefault().post("200572");// 刷新数据
	}

	/**
	 * 根据电话号码查找联系人名称
	 * 
	 * @param context
	 * @param phone
	 * @return
	 */
	public String getContactNameFromPhone(Context context, String phone) {
		// Returns "" when no stored number equals the argument after both go through
		// removeAllSpace; when several contacts share a number, the first row read wins.
		String conName = "";
		String[] projection = {
				ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
				ContactsContract.CommonDataKinds.Phone.NUMBER,
				ContactsContract.CommonDataKinds.Phone.PHOTO_ID,
				ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
				ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID };
		Cursor cursor = context.getContentResolver().query(
				ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection,
				null, null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				if (removeAllSpace(phone).equals(
						removeAllSpace(cursor.getString(1)))) {
					conName = cursor.getString(0);
					break;
				}
			}
			cursor.close();
		}
		return conName;
	}

	/**
	 * 根据电话号码获取联系人信息
	 * 
	 * @param context
	 * @param phone
	 * @return
	 */
	public ContactsEntity getContactForPhone(Context context, String phone) {
		// Never returns null: when no number matches, this freshly created entity comes back with
		// no fields set.
		ContactsEntity constactentity = new ContactsEntity();
		String[] projection = {
				ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
				ContactsContract.CommonDataKinds.Phone.NUMBER,
				ContactsContract.CommonDataKinds.Phone.PHOTO_ID,
				ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
				ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID };
		Cursor cursor = context.getContentResolver().query(
				ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection,
				null, null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				// "138 0000 1111" matches "138-0000-1111" because both normalize to "13800001111",
				// but a "+86" prefix is kept, so "+8613800001111" does not match.
				if (removeAllSpace(phone).equals(
						removeAllSpace(cursor.getString(1)))) {
					// 添加Contact的姓名
					String username = cursor.getString(0);
					// 添加Contact的电话号码
					String number = cursor.getString(1);
					Long photoIdLong = cursor.getLong(2);
					Integer contactid = cursor.getInt(3);
					Long raw_contact_id = cursor.getLong(4);
					// A second query fetches the Note data rows of the matched contact, with both
					// values bound as selection arguments.
					String Select = ContactsContract.Data.CONTACT_ID
							+ " = ? AND " + ContactsContract.Data.MIMETYPE
							+ " = ?";
					String[] selectionArags = new String[] {
							"" + contactid,
							ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE };
					Cursor mycursor = context.getContentResolver().query(
							ContactsContract.Data.CONTENT_URI, null, Select,
							selectionArags, null);
					String data = "";
					// Only the first note row is used, and without one the note field is left
					// unset rather than set to empty.
					if (mycursor.moveToFirst()) {
						data = mycursor
								.getString(mycursor
										.getColumnIndex(ContactsContract.CommonDataKinds.Note.NOTE));
						constactentity.setNote(data);
					}
					mycursor.close();

					constactentity.setPhotoId(photoIdLong);
					constactentity.setContactId(contactid);
					constactentity.setId(raw_contact_id);
					constactentity.setName(username);
					constactentity.setNumber(number);

					constactentity.setPhone(number.replaceAll("[^0-9]", ""));
					if (!TextUtils.isEmpty(username)) {
						String FirstLetter = Pinyin.toPinyin(username, "")
								.toUpperCase(); // 转换null异常
						// Unlike the list readers, the first letter is kept as is here, so a name
						// starting with a digit yields that digit and not "#".
						constactentity.setFirstLetter(FirstLetter.substring(0,
								1));
						constactentity.setSpellname(FirstLetter);
					}
					// Stops at the first matching phone row.
					break;
				}
			}
			cursor.close();
		}
		return constactentity;
	}

	/**
	 * 查找电话号信息对应的号码
	 * 
	 * @param context
	 * @return
	 */
	public String getNumberForContactId(Context context, Long contactId) {
		// The loop overwrites this for each row, so for a contact with several numbers the last
		// row returned wins, and it stays "" when there is none.
		String erange = "";
		String[] projection = { Phone.NUMBER, };

		ContentResolver resolver = context.getContentResolver();
		Cursor phoneCursor = resolver.query(Phone.CONTENT_URI, projection,
				Phone.CONTACT_ID + "=?", new String[] { "" + contactId }, null);
		if (phoneCursor != null) {
			while (phoneCursor.moveToNext()) {
				String strPhoneNumber = phoneCursor.getString(0);
				erange = strPhoneNumber;
			}
			phoneCursor.close();
		}
		return erange;
	}

	/**
	 * 根据联系人ID获取联系人信息
	 * 
	 * @param context
	 * @param contactId
	 * @return
	 */
	public ContactsEntity getContactForContactId(Context context, Long contactId) {
		// The same entity is overwritten for every phone row of the contact, so it ends with the
		// last row's number and raw id, and a note query runs once per row.
		ContactsEntity constactentity = new ContactsEntity();
		String[] projection = {
				ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
				ContactsContract.CommonDataKinds.Phone.NUMBER,
				ContactsContract.CommonDataKinds.Phone.PHOTO_ID,
				ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
				ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID };
		Cursor cursor = context.getContentResolver().query(
				ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection,
				ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?",
				new String[] { contactId + "" }, null);

		if (cursor != null) {
			while (cursor.moveToNext()) {
				// 添加Contact的姓名
				String username = cursor.getString(0);
				// 添加Contact的电话号码
				String number = cursor.getString(1);
				Long photoIdLong = cursor.getLong(2);
				Integer cid = cursor.getInt(3);
				Long raw_contact_id = cursor.getLong(4);
				String Select = ContactsContract.Data.CONTACT_ID
						+ " = ? AND " + ContactsContract.Data.MIMETYPE
						+ " = ?";
				String[] selectionArags = new String[] {
						"" + cid,
						ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE };
				Cursor mycursor = context.getContentResolver().query(
						ContactsContract.Data.CONTENT_URI, null, Select,
						selectionArags, null);
				String data = "";
				if (mycursor.moveToFirst()) {
					data = mycursor
							.getString(mycursor
									.getColumnIndex(ContactsContract.CommonDataKinds.Note.NOTE));
					constactentity.setNote(data);
				}
				mycursor.close();

				constactentity.setPhotoId(photoIdLong);
				constactentity.setContactId(cid);
				constactentity.setId(raw_contact_id);

				constactentity.setName(username);
				constactentity.setNumber(number);

				constactentity.setPhone(number.replaceAll("[^0-9]", ""));
				// When the last row's name is empty, the first letter and spelling keep whatever
				// an earlier row set.
				if (!TextUtils.isEmpty(username)) {
					String FirstLetter = Pinyin.toPinyin(username, "")
							.toUpperCase(); // 转换null异常
					constactentity.setFirstLetter(FirstLetter.substring(0, 1));
					constactentity.setSpellname(FirstLetter);
				}
			}
			cursor.close();
		}
		return constactentity;
	}

	/**
	 * 根据联系人信息，更新联系人
	 * 
	 * @param context
	 * @param entity
	 * @return
	 */
	public int updateContact(Context context, ContactsEntity entity) {
		ContentValues values = new ContentValues();
		ContentResolver resolver = context.getContentResolver();
		int numberUpdate, nameupdate, photoUpdate = 0, noteUpate = 0;

		// getId() is the raw contact id set by the readers, and the number and name updates target
		// only that raw contact.
		long rawContactId = entity.getId();

		values.put(ContactsContract.CommonDataKinds.Phone.NUMBER,
				entity.getNumber());
		// Sets every Phone row of this raw contact to the one new number, so a raw contact with
		// two numbers ends with both equal; the count is of rows matched, not rows whose value
		// changed.
		numberUpdate = resolver.update(
				ContactsContract.Data.CONTENT_URI,
				values,
				ContactsContract.Data.MIMETYPE + "=?"
						+ " AND "
						+ ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID
						+ " = ?",
				new String[] {
						ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE,
						rawContactId + "" });
		values.clear();

		// Only DISPLAY_NAME is written to the StructuredName row of this raw contact.
		values.put(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME,
				entity.getName());
		nameupdate = resolver
				.update(ContactsContract.Data.CONTENT_URI,
						values,
						ContactsContract.Data.MIMETYPE
								+ "=?"
								+ " AND "
								+ ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID
								+ " = ?",
						new String[] {
								ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE,
								"" + rawContactId });

		// The existing note is looked up by aggregate contact id, while the insert branch below
		// writes by raw contact id.
		String Select = ContactsContract.Data.CONTACT_ID + " = ? AND "
				+ ContactsContract.Data.MIMETYPE + " = ?";
		String[] selectionArags = new String[] {
				entity.getContactId() + "",
				ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE };

		Cursor mycursor = context.getContentResolver().query(
				ContactsContract.Data.CONTENT_URI, null, Select,
				selectionArags, null);
		if (mycursor.moveToFirst()) {
			String data = mycursor
					.getString(mycursor
							.getColumnIndex(ContactsContract.CommonDataKinds.Note.NOTE));
			values.clear();
			values.put(ContactsContract.CommonDataKinds.Note.NOTE,
					entity.getNote());
			// Updates the Note rows of every raw contact under this contact id.
			noteUpate = resolver.update(ContactsContract.Data.CONTENT_URI,
					values, ContactsContract.Data.MIMETYPE + "=? AND "
							+ ContactsContract.Data.CONTACT_ID + " = ?",
					new String[] {
							ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE,
							entity.getContactId() + "" });
		} else {
			// When no note exists yet, one is inserted even if the entity's note is empty, and it
			// counts as one change, so the event fires.
			values.clear();
			values.put(ContactsContract.Data.RAW_CONTACT_ID, entity.getId()
					+ "");
			values.put(ContactsContract.Data.MIMETYPE,
					ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE);
			values.put(ContactsContract.CommonDataKinds.Note.NOTE,
					entity.getNote());
			resolver.insert(ContactsContract.Data.CONTENT_URI, values);
			noteUpate = 1;
		}
		mycursor.close();
		values.clear();
		Long photoId = entity.getPhotoId();
		Bitmap bitmap = entity.getPhotoBitmap();
		Log.i(TAG, "numbre=" + numberUpdate + "," + "NAME=" + nameupdate + ","
				+ "NOTE=" + noteUpate + "," + "PhonePhoto=" + bitmap
				+ ",photoId=" + photoId);
		if (bitmap != null) {
			Bitmap sourceBitmap = entity.getPhotoBitmap();
			Bitmap scaledBitmap = Bitmap.createScaledBitmap(sourceBitmap, 800,
					530, true);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			scaledBitmap.compress(Bitmap.CompressFormat.PNG, 80, out);
			Log.e("aura", "压缩后图片的大小" + (scaledBitmap.getByteCount() / 1024)
					+ "KB宽度为" + scaledBitmap.getWidth() + "高度为"
					+ scaledBitmap.getHeight());
			byte[] input = out.toByteArray();
			// A positive photoId means a photo row already exists and its bytes are replaced;
			// otherwise a new photo row is inserted.
			if (photoId > 0) {// --更新联系人头像
				values.put(Photo.PHOTO, input);
				photoUpdate = resolver.update(ContactsContract.Data.CONTENT_URI,
						values, Data.MIMETYPE + "=? AND "
								+ RawContacts.Data.RAW_CONTACT_ID + "= "
								+ rawContactId, new String[] { Photo.CONTENT_ITEM_TYPE });

			} else {// insert photo -->添加联系人头像
				values.put(Data.RAW_CONTACT_ID, rawContactId);
				values.put(Data.MIMETYPE,
						ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE);
				values.put(ContactsContract.CommonDataKinds.Photo.PHOTO, input);
				resolver.insert(ContactsContract.Data.CONTENT_URI, values);
				// An inserted photo leaves photoUpdate at 0, so by itself it does not count toward
				// the return value.
				photoUpdate = 0;
			}
		}

		// Returns 1 and posts the refresh event when any step matched a row; 0 means nothing
		// matched.
		if (numberUpdate != 0 || nameupdate != 0 || photoUpdate != 0
				|| noteUpate != 0) {
			EventBus.getDefault().post("20003");// 刷新数据
			return 1;
		}
		return 0;

	}

	/**
	 * 该联系人的电话号码是否已经存在
	 * 
	 * @param context
	 * @param phone
	 * @return
	 */
	public boolean isExistenceForContacts(Context context, String phone) {
		boolean isExist = false;
		String[] projection = {
				ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
				ContactsContract.CommonDataKinds.Phone.NUMBER,
				ContactsContract.CommonDataKinds.Phone.PHOTO_ID,
				ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
				ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID };
		Cursor cursor = context.getContentResolver().query(
				ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection,
				null, null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				// Both numbers are normalized by removeAllSpace, and the loop stops at the first
				// equal pair.
				if (removeAllSpace(phone).equals(
						removeAllSpace(cursor.getString(1)))) {// 如果该联系人电话号码已经存在，则不在添加
					isExist = true;
					break;

				}

			}
			cursor.close();
		}
		return isExist;
	}

	/**
	 * Returns the stored numbers, normalized, of phone rows whose NUMBER exactly equals one of the
	 * entities' numbers. The arguments themselves are not normalized, so "138-0000" matches only a
	 * row stored with the same dashes.
	 */
	public List<String> getContactByPhone(Context context,
			List<ContactsEntity> entities) {
		List<String> data = new ArrayList<String>();
		String[] projection = { ContactsContract.CommonDataKinds.Phone.NUMBER };
		int size = entities.size();
		String[] args = new String[entities.size()];
		// Builds one placeholder per entity: three entities give "?,?,?", five characters, which
		// matches the size * 2 - 1 capacity.
		StringBuilder mulBuilder = new StringBuilder(size * 2 - 1);
		mulBuilder.append("?");
		for (int i = 0; i < size; i++) {
			args[i] = entities.get(i).getNumber();
			if (i != size - 1) {
				mulBuilder.append(",?");
			}
		}

		Cursor cursor = context.getContentResolver().query(
				ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection,
				ContactsContract.CommonDataKinds.Phone.NUMBER + " in ("
						+ mulBuilder.toString() + ")", args, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				// A number stored under several contacts comes back once per row, so the list can
				// hold duplicates.
				data.add(removeAllSpace(cursor.getString(0)));
			}

			cursor.close();
		}
		return data;

	}

	/**
	 * 对特殊字符的处理（空格，“—”等特殊符号）都过滤掉了
	 * 
	 * @param phone
	 * @return
	 */
	public String removeAllSpace(String phone) {

		// Removes only spaces, hyphens and parentheses: "(010) 1234-5678" becomes "01012345678",
		// while "+" and dots stay.
		String phones = phone.replace(" ", "").replace("-", "")
				.replace("(", "").replace(")", "");

		return phones;
	}

	/**
	 * 判断首个字母是否为特殊字符
	 * 
	 * @param str
	 * @return
	 */
	public boolean isSpecialCharacter(String str) {
		// Empty or null input counts as not special, so the readers then fall to the digit test or
		// to the letter itself.
		if (TextUtils.isEmpty(str)) {
			return false;
		}
		String regEx = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(str);
		// find() succeeds if any character of str is in the set, not only the first; the readers
		// pass a single character, so for them the two agree. "#" and the full-width "（" match,
		// "Z" does not.
		return m.find();
	}

}
