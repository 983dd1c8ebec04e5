/*
 * One adapter class backs two grids. type is fixed at construction and picks whether rows come
 * from moduleList or authList. getCount, getItem and getView all branch on the same test, so they
 * always read the same list. Either list can be set on any instance, but only the one matching
 * type is shown.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.prisavan.App;
import com.prisavan.R;
import com.prisavan.bean.FragmentQuestionBankData;

import java.util.ArrayList;
import java.util.List;

/**
 * 题库页的两个网格：类型 1 为练习模块列表，类型 2 为试卷（权限）列表
 */
public class QuestionBankGridAdapter extends BaseAdapter {

    /**
     * TYPE_MODULE reads moduleList. Any other type value, not only TYPE_PAPER, reads authList.
     */
    public static final int TYPE_MODULE = 1;
    public static final int TYPE_PAPER = 2;

    private final Context context;
    private final int type;
    private List<FragmentQuestionBankData.ModuleListBean> moduleList = new ArrayList<>();
    private List<FragmentQuestionBankData.AuthArrayBean> authList = new ArrayList<>();

    public QuestionBankGridAdapter(Context context, int type) {
        this.context = context;
        this.type = type;
    }

    public void setModuleList(List<FragmentQuestionBankData.ModuleListBean> moduleList) {
        // Null becomes an empty list so getCount returns 0. A non-null list is kept by reference.
        this.moduleList = moduleList == null ? new ArrayList<>() : moduleList;
        notifyDataSetChanged();
    }

    public void setAuthList(List<FragmentQuestionBankData.AuthArrayBean> authList) {
        // On a TYPE_MODULE instance this stores the list but changes nothing on screen.
        this.authList = authList == null ? new ArrayList<>() : authList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return type == TYPE_MODULE ? moduleList.size() : authList.size();
    }

    @Override
    public Object getItem(int position) {
        return type == TYPE_MODULE ? moduleList.get(position) : authList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_question_bank_grid, parent, false);
            holder = new ViewHolder();
            holder.iconImage = (NetworkImageView) convertView.findViewById(R.id.bank_grid_icon_iv);
            holder.titleText = (TextView) convertView.findViewById(R.id.bank_grid_title_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Module and paper items bind to the same icon and title views, so both grids share one
        // layout and ViewHolder.
        if (type == TYPE_MODULE) {
            FragmentQuestionBankData.ModuleListBean module = moduleList.get(position);
            holder.iconImage.setImageUrl(module.getIcon(), App.imageLoader);
            holder.titleText.setText(module.getTitle());
        } else {
            FragmentQuestionBankData.AuthArrayBean paper = authList.get(position);
            holder.iconImage.setImageUrl(paper.getIcon(), App.imageLoader);
            holder.titleText.setText(paper.getTitle());
        }
        return convertView;
    }

    /**
     * Built once per inflated cell and kept as the view's tag for reuse.
     */
    static class ViewHolder {
        NetworkImageView iconImage;
        TextView titleText;
    }
}
