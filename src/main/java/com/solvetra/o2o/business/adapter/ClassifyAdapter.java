/*
 * Backs a list of editable category rows, each with a name field, an edit/save button and a delete
 * button, and sends changes to the server. getView builds each row's listeners once per inflated
 * view, and the listeners find their row through the position stored as the name field's tag.
 * Saving runs AddTask or EditorTask and deleting runs DeleteTask. These AsyncTasks read the row
 * index that was saved in apos, pos or deletepos/dpos at click time, so if the list changes while
 * a request runs, the task acts on whatever row now sits at that index. clientList runs parallel
 * to list, so the two must keep the same indexes.
 */
package com.solvetra.o2o.business.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.solvetra.o2o.business.R;
import com.solvetra.o2o.business.bean.ClassifyBean;
import com.solvetra.o2o.business.http.HttpPara;
import com.solvetra.o2o.business.http.InvokeResult;
import com.solvetra.o2o.business.uictrl.ClassifyDeleteDialog;
import com.solvetra.o2o.business.uictrl.LoadDialog;
import com.solvetra.o2o.business.uictrl.MyToast;
import com.solvetra.o2o.business.util.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * 分类ListView的Adapter
 * */
@SuppressWarnings("deprecation")
public class ClassifyAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	/**
	 * Holds, at the same index as list, the name last known to be saved; a new row starts with an
	 * empty string. Save compares against it so that an unchanged name needs no request.
	 */
	private List<String> clientList = new ArrayList<String>();// 为了判断本地分类名称有没有改变
	/**
	 * The constructor replaces this with the caller's own list, so edits, adds and removals change
	 * that list in place.
	 */
	private List<ClassifyBean> list = new ArrayList<ClassifyBean>();
	private OnAdapterChangeListener listener;
	/**
	 * Holder of the row most recently bound in getView; the task callbacks disable the name field
	 * through it.
	 */
	ViewHolder holder = null;
	/**
	 * Row index saved when a rename request starts; EditorTask reads it when the reply arrives.
	 */
	int pos = -1;
	/**
	 * Index removed from clientList on delete; the delete click sets it to the same value as
	 * deletepos.
	 */
	int dpos = -1;
	/**
	 * Row index saved when an add request starts; AddTask reads it when the reply arrives.
	 */
	int apos = -1;
	/**
	 * Row to delete, set by the delete button and read by DeleteItem and DeleteTask, so DeleteItem
	 * needs a delete click to have run first.
	 */
	int deletepos = -1;
	private ArrayAdapter<String> adapter;
	private Context context;

	/**
	 * Seeds clientList with each item's current name, so every passed item counts as already
	 * saved.
	 */
	public ClassifyAdapter(Context context, List<ClassifyBean> items) {
		for (int i = 0; i < items.size(); i++) {
			clientList.add(items.get(i).name);
		}
		this.list = items;
		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setOnAdapterChangeListener(OnAdapterChangeListener listener) {
		this.listener = listener;
	}

	public int getCount() {
		System.out.println("list+" + list.size());
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_classify, null);
			holder = new ViewHolder();
			holder.name = (EditText) convertView
					.findViewById(R.id.classify_name);
			// The tag is the only link from these once-built listeners to a row. It is set here on
			// inflate and reset on every reuse below, so a click on a recycled view acts on the
			// row it now shows.
			holder.name.setTag(Integer.valueOf(position));
			holder.name.addTextChangedListener(new MyTextWatcher(holder) {
				@Override
				public void afterTextChanged(Editable s, ViewHolder holder) {
					// Every keystroke goes straight into the bean, so list holds the text on
					// screen while clientList still holds the saved text.
					int p = Integer.valueOf(holder.name.getTag().toString());
					modifyListName(s.toString(), p);
				}
			});
			holder.editor = (Button) convertView
					.findViewById(R.id.classify_editor);
			holder.editor.setOnClickListener(new MyOnClickListener(holder) {

				@SuppressLint("NewApi")
				@Override
				public void onClick(View v, ViewHolder holder) {
					int p = Integer.valueOf(holder.name.getTag().toString());
					// The button's own label gives the mode: 保存 means the row is being edited and
					// this click saves it; any other label means the click switches the row into
					// edit mode.
					if (holder.editor.getText().equals("保存")) {

						if (list.get(p).name.trim().length() < 1) {
							MyToast.makeText(context, "分类名称不能为空", Toast.LENGTH_LONG).show();
						} else {
							Map<String, Object> map = new HashMap<String, Object>();
							// _id -1 marks a row that is not yet on the server and takes the add
							// branch. AddTask sets it to the id the server gave afterwards, so later
							// saves take this branch instead.
							if (list.get(p)._id != -1) { // 不是新增
								System.out.println("clientList.get(p).trim().equals(llist.get(p).name.trim())="
										+ clientList.get(p).trim().equals(list.get(p).name.trim()));
								// The name is unchanged after trimming, so the row leaves edit
								// mode locally without a server call.
								if (clientList.get(p).trim().equals(list.get(p).name.trim())) {
									// 如果原先的分类名称跟修改后的一样
									list.get(p).button = "编辑";
									list.get(p).boo = false;
									list.get(p).color = "#000000";
									holder.name.setEnabled(false);
									MyToast.makeText(context, "保存成功", Toast.LENGTH_LONG).show();
									notifyDataSetChanged();
								} else {//如果有改变
									// Example: renaming row id 12 to 饮料 sends {id=12, newName=饮料},
									// and pos keeps the row index for EditorTask.
									map.put("id", list.get(p)._id);
									map.put("newName", list.get(p).name);
									System.out.println(JsonUtil.toJSON(map));
									pos = p;
									LoadDialog.getInstance().showDialog(context);
									new EditorTask().execute(map);
								}
							} else {// 是新增
								map.put("name", list.get(p).name.trim());
								apos = p;
								LoadDialog.getInstance().showDialog(context);
								new AddTask().execute(map);
							}
						}
					} else {
						// Edit mode is also stored in the bean (button, boo, color) because
						// getView rebuilds the row from those fields whenever it is bound again.
						holder.editor.setTextColor(Color.parseColor("#F46135"));
						holder.cancel.setTextColor(Color.parseColor("#F46135"));
						holder.editor.setText("保存");
						list.get(p).button = "保存";
						list.get(p).boo = true;
						list.get(p).color = "#F46135";
						holder.name.setEnabled(true);
					}
				}
			});
			holder.cancel = (Button) convertView
					.findViewById(R.id.classify_delete);
			holder.cancel.setOnClickListener(new MyOnClickListener(holder) {

				@Override
				public void onClick(View v, ViewHolder holder) {// 删除
					int p = Integer.valueOf(holder.name.getTag().toString());
					deletepos = p;
					modifyListName(list.get(p).name, p);
					dpos = p;
					// A row with a non-empty name goes to a ClassifyDeleteDialog that is given
					// this adapter; a blank row goes straight to DeleteItem.
					if (list.get(p).name.trim().length() > 0) {
						ClassifyDeleteDialog deleteDialog = new ClassifyDeleteDialog(
								context, R.style.cart_dialog,
								ClassifyAdapter.this);
						deleteDialog.show();
					} else {
						DeleteItem();
					}
				}
			});
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			// 为了刷新getView，主要是getView要传递出当前触发哪个position
			holder.name.setTag(Integer.valueOf(position));
		}
		// Every field is redrawn from the bean, since a recycled view still shows the previous
		// row's values.
		ClassifyBean info = list.get(position);
		holder.name.setText(info.name);
		holder.editor.setText(info.button);
		holder.editor.setTextColor(Color.parseColor(info.color));
		holder.cancel.setTextColor(Color.parseColor(info.color));
		holder.name.setEnabled(info.boo);
		getPositionForAdapter(position);
		return convertView;
	}

	// 新增
	public void addItem(ClassifyBean info) {
		// An empty saved name keeps clientList aligned with list for the new row.
		clientList.add("");
		list.add(info);
		notifyDataSetChanged();
	}

	// 初始化
	public void addList(List<ClassifyBean> cList) {
		// A null argument is ignored; otherwise list and clientList are rebuilt together and every
		// row counts as saved.
		if (cList != null) {
			clientList.clear();
			for (int i = 0; i < cList.size(); i++) {
				clientList.add(cList.get(i).name);
			}
			list.clear();
			list.addAll(cList);
			notifyDataSetChanged();
		}
	}

	public List<ClassifyBean> getAllList() {
		return list;
	}

	private int getPositionForAdapter(int po) {
		ClassifyBean bean = list.get(po);
		return 0;
	}

	// 修改数组值
	private void modifyListType(String type, int p) {
		if (p < list.size()) {
			ClassifyBean t = list.get(p);
			t.type = type;
			list.set(p, t);
		}
	}

	// 修改数组值
	private void modifyListName(String name, int p) {
		// Positions at or past the end are ignored.
		if (p < list.size()) {
			ClassifyBean t = list.get(p);
			t.name = name;
			list.set(p, t);

		}
	}

	/**
	 * Passes the holder given at creation to the abstract afterTextChanged, so each row's watcher
	 * works on its own holder.
	 */
	private abstract class MyTextWatcher implements TextWatcher {
		private ViewHolder mViewHolder;

		public MyTextWatcher(ViewHolder holder) {
			mViewHolder = holder;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			afterTextChanged(s, mViewHolder);
		}

		public abstract void afterTextChanged(Editable s, ViewHolder holder);
	}

	private abstract class MySpinnerListener implements AdapterView.OnItemSelectedListener {
		private ViewHolder mViewHolder;

		public MySpinnerListener(ViewHolder holder) {
			mViewHolder = holder;
		}

		@Override
		public void onItemSelected(AdapterView<?> arg0, View arg1, int postion,
				long arg3) {
			onItemSelected(arg0, arg1, postion, arg3, mViewHolder);
		}

		public abstract void onItemSelected(AdapterView<?> arg0, View arg1,
				int postion, long arg3, ViewHolder holder);

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {

		}
	}

	/**
	 * Passes the holder given at creation to the abstract onClick, so the row's buttons can reach
	 * that row's views.
	 */
	private abstract class MyOnClickListener implements View.OnClickListener {
		private ViewHolder mViewHolder;

		public MyOnClickListener(ViewHolder viewHolder) {
			mViewHolder = viewHolder;
		}

		@Override
		public void onClick(View v) {
			onClick(v, mViewHolder);
		}

		public abstract void onClick(View v, ViewHolder holder);
	}

	private final class ViewHolder {
		private EditText name;
		private Button editor;
		private Button cancel;
	}

	/**
	 * Requests deletion of the row at deletepos by its _id.
	 */
	public void DeleteItem() {
		LoadDialog.getInstance().showDialog(context);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("id", list.get(deletepos)._id);
		new DeleteTask().execute(map);
	}

	// 增加
	public class AddTask extends
			AsyncTask<Map<String, Object>, Void, InvokeResult<String>> {

		@Override
		protected InvokeResult<String> doInBackground(
				Map<String, Object>... params) {
			// First checks whether the name already exists. The add request is sent only when that
			// reply has data other than "true", so a duplicate name or a check with null data
			// returns the check's own result.
			InvokeResult<String> result = HttpPara
					.HttpClassifyId("" + params[0].get("name"));
			if (result.data != null && !"true".equals(result.data)) {
				result = HttpPara
						.HttpClassifyAdd(params[0]);
			}
			return result;
		}

		@Override
		protected void onPostExecute(InvokeResult<String> result) {
			super.onPostExecute(result);
			LoadDialog.getInstance().cancelDialog();
			// A null result, or a set b field, shows a message and leaves the row in edit mode.
			if (result == null) {
				MyToast.makeText(context, R.string.msg0, Toast.LENGTH_LONG).show();
				return;
			}
			if (result.b) {
				MyToast.makeText(context, R.string.msg1, Toast.LENGTH_LONG).show();
				return;
			}
			if ("SUCCESS".equals(result.result)) {
				// data "true" is the existence check's reply; any other data comes from the add
				// request and holds the new id.
				if ("true".equals(result.data)) {// 存在相同的名字
					MyToast.makeText(context, "分类名称已存在，请再次输入分类名称！", Toast.LENGTH_LONG)
							.show();
				} else {

					MyToast.makeText(context, "保存成功", Toast.LENGTH_LONG).show();
					System.out.println(list.get(apos).name);
					clientList.set(apos, list.get(apos).name);
					list.get(apos).button = "编辑";
					list.get(apos).boo = false;
					list.get(apos).color = "#000000";
					// Example: data "57" gives the row _id 57, so its next save takes the rename
					// branch.
					list.get(apos)._id = Integer.parseInt(result.data);
					holder.name.setEnabled(false);
					notifyDataSetChanged();
				}
			}

		}
	}

	// 编辑
	public class EditorTask extends
			AsyncTask<Map<String, Object>, Void, InvokeResult<String>> {

		@Override
		protected InvokeResult<String> doInBackground(
				Map<String, Object>... params) {
			// Same check-then-send order as AddTask, but it checks the new name.
			InvokeResult<String> result = HttpPara
					.HttpClassifyId("" + params[0].get("newName"));
			if (result.data != null) {
				if (!"true".equals("" + result.data)) {
					result = HttpPara
							.HttpClassifyEditor(params[0]);
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(InvokeResult<String> result) {
			super.onPostExecute(result);
			LoadDialog.getInstance().cancelDialog();
			if (result == null) {
				MyToast.makeText(context, R.string.msg0, Toast.LENGTH_LONG).show();
				return;
			}
			if (result.b) {
				MyToast.makeText(context, R.string.msg1, Toast.LENGTH_LONG).show();
				return;
			}
			if ("SUCCESS".equals(result.result)) {
				if ("true".equals("" + result.data)) {// 存在相同的名字
					MyToast.makeText(context, "分类名称已存在，请再次输入！", Toast.LENGTH_LONG).show();
				} else {
					// Records the new name as saved, so a later save with no change skips the
					// server.
					clientList.set(pos, list.get(pos).name);
					list.get(pos).button = "编辑";
					list.get(pos).boo = false;
					list.get(pos).color = "#000000";
					holder.name.setEnabled(false);
					notifyDataSetChanged();

					MyToast.makeText(context, "保存成功", Toast.LENGTH_LONG).show();
				}
			}

		}
	}

	public interface OnAdapterChangeListener {// 回调接口
		public void listRemove(int p);
	}

	// 删除分类
	public class DeleteTask extends
			AsyncTask<Map<String, Object>, Void, InvokeResult<String>> {

		@Override
		protected InvokeResult<String> doInBackground(
				Map<String, Object>... params) {
			return HttpPara
					.HttpClassifyDelete(params[0]);
		}

		@Override
		protected void onPostExecute(InvokeResult<String> result) {
			super.onPostExecute(result);
			LoadDialog.getInstance().cancelDialog();
			if (result != null) {
				if ("SUCCESS".equals(result.result)) {
					MyToast.makeText(context, "删除成功", Toast.LENGTH_LONG).show();
					// dpos and deletepos hold the same row, so both lists drop the same index and
					// stay aligned; the listener is told which position was removed.
					clientList.remove(dpos);
					list.remove(deletepos);
					if (listener != null) {
						listener.listRemove(deletepos);
					}
					notifyDataSetChanged();
				}
			}
		}

	}

}
