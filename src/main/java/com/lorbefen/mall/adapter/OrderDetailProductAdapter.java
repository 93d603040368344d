/*
 * Turns an order's item array into a tree of typed nodes and shows that tree, flattened, as the
 * rows of an Android list. TreeBuilder sorts each OrderItem into a plain product, a sale set with
 * its sub-items, or a Huangou group with its sub-items and a trailing target row. A constructor or
 * setData rebuilds the tree and its NodeFlatIndex. getView then picks a view holder by node class,
 * inflating it once and rebinding it later through the holder kept in the view's tag. Holders
 * share the adapter's order, flat index and span builder: refund controls read the order set
 * through setOrder, and taps on product rows go to the ItemClickListener.
 */
package com.lorbefen.mall.adapter;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.DynamicDrawableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilelia.lib.business.order.get.MKOrder;
import com.brilelia.lib.business.shared.ItemService;
import com.brilelia.lib.foundation.network.MKImage;
import com.brilelia.uikit.data.model.DataNode;
import com.brilelia.uikit.data.model.NodeFlatIndex;
import com.lorbefen.mall.R;
import com.lorbefen.mall.activity.MyOrderActivity;
import com.lorbefen.mall.activity.RefundFragmentActivity;
import com.lorbefen.mall.activity.RefundServiceChooseActivity;
import com.lorbefen.mall.utils.ImageSpanStringBuilder;
import com.lorbefen.mall.utils.NumberUtil;

/**
 * Product list in order detail.
 */
public class OrderDetailProductAdapter extends BaseAdapter {
  /**
   * getItemViewType returns one of these per node class; the list's recycling needs each value to
   * lie in 0..getViewTypeCount()-1.
   */
  private static final int VIEW_TYPE_NORMAL_ITEM = 0;
  private static final int VIEW_TYPE_SALE_SET_HEADER = 1;
  private static final int VIEW_TYPE_SALE_SET_ITEM = 2;
  private static final int VIEW_TYPE_HUANGOU_ITEM = 3;
  private static final int VIEW_TYPE_HUANGOU_TARGET = 4;
  private static final int VIEW_TYPE_HUANGOU_HEADER = 5;
  private static final int VIEW_TYPE_SERVICE =  6;

  /**
   * Initial root with a null source. It must be declared before the index field below, whose
   * initializer reads it. Every constructor and setData replace both.
   */
  private OrderNode mOrderNode = new OrderNode(null);

  private NodeFlatIndex mOrderFlatIndex = mOrderNode.getFlatIndex();
  private ImageSpanStringBuilder mImageSpanStringBuilder;

  private MKOrder.OrderItem[] list;
  private Context context;

  private ItemClickListener mItemClickListener;

  /**
   * Shows a tree built by the caller; context is assigned before init() because init() builds the
   * span helper from it.
   */
  public OrderDetailProductAdapter(Context context, OrderNode orderNode, ItemClickListener itemClickListener) {
    mOrderFlatIndex.ignoreRoot(true);
    mOrderNode = orderNode;
    mItemClickListener = itemClickListener;
    this.context = context;
    init();
  }

  /**
   * Builds the tree from list through TreeBuilder; list must not be null, since the builder
   * iterates it directly.
   */
  public OrderDetailProductAdapter(Context context, MKOrder.OrderItem[] list, ItemClickListener itemClickListener) {
    mOrderFlatIndex.ignoreRoot(true);
    this.list = list;
    this.mItemClickListener = itemClickListener;
    this.context = context;

    mOrderNode = TreeBuilder.buildOrderNode(list);

    init();
  }

  private MKOrder order;

  /**
   * Must be called before any non-gift product or sale-set header row is bound, because the refund
   * check reads the order's status and the refund click reads its uid.
   */
  public void setOrder(MKOrder order) {
    this.order = order;
  }

  private boolean isDetailActivity = false;

  public boolean isDetailActivity() {
    return isDetailActivity;
  }

  public void setIsDetailActivity(boolean isDetailActivity) {
    this.isDetailActivity = isDetailActivity;
  }

  /**
   * Replaces the tree, takes a fresh flat index in init(), and tells the list to re-query count,
   * types and views.
   */
  public void setData(OrderNode orderNode) {
    this.mOrderNode = orderNode;
    init();
    notifyDataSetChanged();
  }

  public void setData(MKOrder.OrderItem[] list) {
    this.list = list;
    this.mOrderNode = TreeBuilder.buildOrderNode(list);
    init();
    notifyDataSetChanged();
  }

  /**
   * Each new index gets ignoreRoot(true) because getView and getItemViewType throw on any node
   * outside the six row classes, and OrderNode is one of those. The span builder aligns the inline
   * gift and label icons to the bottom of the name text.
   */
  private void init() {
    mOrderFlatIndex = mOrderNode.getFlatIndex();
    mOrderFlatIndex.ignoreRoot(true);
    mImageSpanStringBuilder = new ImageSpanStringBuilder(context);
    mImageSpanStringBuilder.setAlignment(DynamicDrawableSpan.ALIGN_BOTTOM);
  }

  private boolean isAllowExpand = false;
  private boolean isCurrentExpand = false;
  private boolean isHideLine = false;

  public void setAllowExpand(boolean allowExpand) {
    isAllowExpand = allowExpand;
  }

  public boolean isCurrentExpand() {
    return isCurrentExpand;
  }

  public void setCurrentExpand(boolean currentExpand) {
    isCurrentExpand = currentExpand;
  }

  public void setIsHideLine(boolean isHideLine) {
    this.isHideLine = isHideLine;
  }

  @Override
  public int getCount() {
    return mOrderFlatIndex.size();
  }

  @Override
  public Object getItem(int i) {
    return mOrderFlatIndex.get(i);
  }

  @Override
  public long getItemId(int i) {
    // Every row reports id 0, so ids can't tell rows apart.
    return 0;
  }

  @Override
  public View getView(int i, View view, ViewGroup viewGroup) {
    final LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
    final BaseNode baseNode = (BaseNode) mOrderFlatIndex.get(i);

    if (view == null) {
      if (baseNode instanceof NormalItemNode) {
        NormalItemHolder itemHolder = new NormalItemHolder(inflater, viewGroup);
        view = itemHolder.getItemView();
      } else if (baseNode instanceof SaleSetItemNode) {
        SaleSetItemHolder itemHolder = new SaleSetItemHolder(inflater, viewGroup);
        view = itemHolder.getItemView();
      } else if (baseNode instanceof SaleSetNode) {
        SaleSetHeaderHolder headerHolder = new SaleSetHeaderHolder(inflater, viewGroup);
        view = headerHolder.getItemView();
      } else if (baseNode instanceof HuangouItemNode) {
        HuangouItemHolder itemHolder = new HuangouItemHolder(inflater, viewGroup);
        view = itemHolder.getItemView();
      } else if (baseNode instanceof HuangouNode) {
        HuangouHeaderHolder headerHolder = new HuangouHeaderHolder(inflater, viewGroup);
        view = headerHolder.getItemView();
      } else if (baseNode instanceof HuangouTargetItemNode) {
        HuangouTargetHolder itemHolder = new HuangouTargetHolder(inflater, viewGroup);
        view = itemHolder.getItemView();
      } else {
        throw new RuntimeException("unchecked tree node type!!");
      }
    }

    BaseViewHolder holder = (BaseViewHolder) view.getTag();
    holder.bindData(baseNode);

    return view;
  }

  @Override
  public int getViewTypeCount() {
    // getItemViewType yields only 0 through 5, matching this count of six.
    return 6;
  }

  @Override
  public int getItemViewType(int i) {
    // This mapping must stay in step with getView's branches; a node class added to one but not
    // the other will either throw or be recycled into the wrong holder.
    BaseNode baseNode = (BaseNode) getItem(i);

    int viewType;
    if (baseNode instanceof NormalItemNode) {
      viewType = VIEW_TYPE_NORMAL_ITEM;
    } else if (baseNode instanceof SaleSetItemNode) {
      viewType = VIEW_TYPE_SALE_SET_ITEM;
    } else if (baseNode instanceof SaleSetNode) {
      viewType = VIEW_TYPE_SALE_SET_HEADER;
    } else if (baseNode instanceof HuangouItemNode) {
      viewType = VIEW_TYPE_HUANGOU_ITEM;
    } else if (baseNode instanceof HuangouNode) {
      viewType = VIEW_TYPE_HUANGOU_HEADER;
    } else if (baseNode instanceof HuangouTargetItemNode) {
      viewType = VIEW_TYPE_HUANGOU_TARGET;
    } else {
      throw new RuntimeException("unchecked tree node type!!") ;
    }

    return viewType;
  }

  /**
   * Only refund status 3 switches to the reapply label; every other status, including unknown
   * ones, keeps the default label.
   */
  private String getRefundBtnText(int refund_status) {
    String refundBtnTxt = "申请退款";
    if (refund_status == 3) {
      refundBtnTxt = "再次申请";
    }

    return refundBtnTxt;
  }

  /**
   * An item is refundable only when the order is in one of the four listed states and the item's
   * refund status is 0 or 3. For example, an order in UNSENED with an item whose status is 1
   * returns false. order must be non-null here.
   */
  private boolean orderItemStatusCanRefund(MKOrder.OrderItem product) {
    // check order status could do refund.
    boolean orderStatusOk = false;
    if (order.getOrder_status() == MyOrderActivity.UNRECEIVE ||
            order.getOrder_status() == MyOrderActivity.UNCOMMENT ||
            order.getOrder_status() == MyOrderActivity.COMMENTED ||
            order.getOrder_status() == MyOrderActivity.UNSENED) {
      orderStatusOk = true;
    }

    // check refund status.
    int refundStatus = product.getRefund_status();
    boolean refundStatusOk = false ;
    if (refundStatus == 0 || refundStatus == 3) {
      refundStatusOk = true;
    }

    return orderStatusOk && refundStatusOk;
  }

  /**
   * Statuses 1 to 5 map to text; 0 and any other value give an empty string, which setView treats
   * as "hide the status label".
   */
  private String getRefundDesc(int refund_status) {
    String refundDesc = "";
    switch(refund_status){
      case 1:
        refundDesc = "已申请退款";
        break;
      case 2:
        refundDesc = "退款中";
        break;
      case 3:
        refundDesc = "卖家不同意退款";
        break;
      case 4:
        refundDesc = "退款完成";
        break;
      case 5:
        refundDesc = "退款失败";
        break;
    }
    return refundDesc;
  }

  /**
   * With no listener set, taps on product rows do nothing.
   */
  private void onItemClicked(MKOrder.OrderItem orderItem) {
    if (mItemClickListener != null) {
      mItemClickListener.onItemClick(orderItem);
    }
  }

  ////////////////////////////////////Tree Node Def////////////////////////////////////////////////

  public static class TreeBuilder {
    /**
     * An item with no activity info, or with an empty item_list, becomes a NormalItemNode.
     * Otherwise a null activity uid gives a SaleSetNode and a set uid gives a HuangouNode. For
     * example, [A without activity, B with uid null and 2 sub-items, C with a uid and 1 sub-item]
     * gives root children Normal(A), SaleSet(B) with 2 SaleSetItem children, and Huangou(C) with 1
     * HuangouItem child plus a target footer.
     */
    public static OrderNode buildOrderNode(MKOrder.OrderItem[] orderItemList) {
      OrderNode orderNode = new OrderNode(orderItemList);
      for (MKOrder.OrderItem orderItem : orderItemList) {
        if (orderItem.getActivity_info() == null
            || orderItem.getActivity_info().getItem_list().size() == 0) {
          NormalItemNode normalItemNode = buildNormalItemNode(orderItem);
          orderNode.addChildNode(normalItemNode);
        } else {
          if (orderItem.getActivity_info().getActivity_uid() == null) {
            SaleSetNode saleSetNode = buildSaleSetNode(orderItem);
            orderNode.addChildNode(saleSetNode);
          } else {
            HuangouNode huangouNode = buildHuangouNode(orderItem);
            orderNode.addChildNode(huangouNode);
          }
        }
      }

      return orderNode;
    }

    /**
     * Adds one SaleSetItemNode child for each entry of the item's activity item_list, in list
     * order.
     */
    public static SaleSetNode buildSaleSetNode(MKOrder.OrderItem orderItem) {
      SaleSetNode saleSetNode = new SaleSetNode(orderItem);
      for (MKOrder.OrderItem item : orderItem.getActivity_info().getItem_list()) {
        SaleSetItemNode saleSetItemNode = buildSalSetItemNode(item);
        saleSetNode.addChildNode(saleSetItemNode);
      }

      return saleSetNode;
    }

    /**
     * The footer wraps the same orderItem as the group node, so the group's own item is shown as a
     * HuangouTargetItemNode row after its sub-items.
     */
    public static HuangouNode buildHuangouNode(MKOrder.OrderItem orderItem) {
      HuangouNode huangouNode = new HuangouNode(orderItem);
      for (MKOrder.OrderItem item : orderItem.getActivity_info().getItem_list()) {
        HuangouItemNode huangouItemNode = buildHuangouItemNode(item);
        huangouNode.addChildNode(huangouItemNode);
      }

      huangouNode.addFooterNode(buildHuangouTargetItemNode(orderItem));

      return huangouNode;
    }

    public static NormalItemNode buildNormalItemNode(MKOrder.OrderItem orderItem) {
      NormalItemNode normalItemNode = new NormalItemNode(orderItem);
      return normalItemNode;
    }

    public static SaleSetItemNode buildSalSetItemNode(MKOrder.OrderItem orderItem) {
      SaleSetItemNode saleSetItemNode = new SaleSetItemNode(orderItem);
      return saleSetItemNode;
    }

    public static HuangouItemNode buildHuangouItemNode(MKOrder.OrderItem orderItem) {
      HuangouItemNode huangouItemNode = new HuangouItemNode(orderItem);
      return huangouItemNode;
    }

    public static HuangouTargetItemNode buildHuangouTargetItemNode(MKOrder.OrderItem orderItem) {
      HuangouTargetItemNode huangouTargetItemNode =
          new HuangouTargetItemNode(orderItem);
      return huangouTargetItemNode;
    }
  }

  /**
   * Only stores the source; the subclasses differ just by class, which is what getView and
   * getItemViewType dispatch on.
   */
  private static class BaseNode<T> extends DataNode<T> {
    public BaseNode(T source) {
      super();
      setSource(source);
    }
  }

  /**
   * Root node.
   */
  public static class OrderNode extends BaseNode<MKOrder.OrderItem[]> {
    public OrderNode(MKOrder.OrderItem[] source) {
      super(source);
    }
  }

  private static class SaleSetNode extends BaseNode<MKOrder.OrderItem> {
    public SaleSetNode(MKOrder.OrderItem source) {
      super(source);
    }
  }

  private static class HuangouNode extends BaseNode<MKOrder.OrderItem> {
    public HuangouNode(MKOrder.OrderItem source) {
      super(source);
    }
  }

  private static class NormalItemNode extends BaseNode<MKOrder.OrderItem> {
    public NormalItemNode(MKOrder.OrderItem source) {
      super(source);
    }
  }

  private static class SaleSetItemNode extends BaseNode<MKOrder.OrderItem> {
    public SaleSetItemNode(MKOrder.OrderItem source) {
      super(source);
    }
  }

  private static class HuangouItemNode extends BaseNode<MKOrder.OrderItem> {
    public HuangouItemNode(MKOrder.OrderItem source) {
      super(source);
    }
  }

  private static class HuangouTargetItemNode extends BaseNode<MKOrder.OrderItem> {
    public HuangouTargetItemNode(MKOrder.OrderItem source) {
      super(source);
    }
  }

  ////////////////////////////////////Tree Node Def////////////////////////////////////////////////

  ////////////////////////////////////View Def/////////////////////////////////////////////////////

  private class BaseViewHolder<T extends BaseNode> {
    protected View itemView;

    private T data;

    public BaseViewHolder(View itemView) {
      this.itemView = itemView;
      itemView.setTag(this);

      onBindView(itemView);
    }

    /**
     * getLayoutId() and onBindView run inside this super constructor, before subclass field
     * initializers. Holder fields set in onBindView must therefore have no initializers, or Java
     * would reset them once this constructor returns.
     */
    public BaseViewHolder(LayoutInflater inflater, ViewGroup container) {
      this.itemView = inflater.inflate(getLayoutId(), container, false);

      itemView.setTag(this);

      onBindView(itemView);
    }

    /**
     * Every holder created through the inflating constructor must override this, or creation
     * throws.
     */
    protected int getLayoutId() {
      throw new RuntimeException("view holder layout id does not specified!!");
    }

    /**
     * onBindData runs first, and the divider of the first flat row is hidden afterwards, so this
     * hide wins over CommonItemHolder's per-row divider setting. The layout being bound must
     * contain R.id.divider.
     */
    public void bindData(BaseNode baseNode) {
      this.data = (T) baseNode;
      onBindData(data);

      if (mOrderFlatIndex.size() > 0
          && mOrderFlatIndex.get(0) == getData()) {
        itemView.findViewById(R.id.divider).setVisibility(View.GONE);
      }
    }

    protected void onBindView(View itemView) {

    }

    protected void onBindData(T data) {

    }

    public T getData() {
      return data;
    }

    public View getItemView() {
      return itemView;
    }

    /**
     * Gift rows never get a refund button, and for them the order-status check is skipped by
     * short-circuit.
     */
    protected boolean  shouldShowRefundButton(MKOrder.OrderItem item) {
      return !isGift(item) && orderItemStatusCanRefund(item);
    }

    /**
     * A row counts as a gift only when both its price and its unit price are zero.
     */
    protected boolean  isGift(MKOrder.OrderItem item) {
      return item.getPrice() == 0 && item.getUnit_price() == 0;
    }

    // refundBtn click listener
    protected void setRefundListener(View refundButton, final MKOrder.OrderItem item) {
      // The item is captured when the listener is set, but order is read at click time, so the
      // latest setOrder value is used.
      refundButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (item.getDelivery_mark() == 0) { //未发货，没有退货
            RefundFragmentActivity.start(context, order.getOrder_uid(),
                    item.getSku_uid(), 10,
                    item.getPayment_amount(), item.getDiscount_amount(), item.getPoint_amount());
          } else { // 已发货，选择退货还是退款
            RefundServiceChooseActivity.start(context, order.getOrder_uid(),
                    item.getSku_uid(),
                    item.getPayment_amount(), item.getDiscount_amount(), item.getPoint_amount());
          }
        }
      });
    }
  }

  private class SaleSetHeaderHolder extends BaseViewHolder<SaleSetNode> {
    /**
     * Header row of a sale set; it binds the set's own OrderItem, not its sub-items.
     */
    public static final int LAYOUT = R.layout.item_order_sale_set_header;

    public TextView numView;
    public TextView price;
    public TextView refund;


    public SaleSetHeaderHolder(LayoutInflater inflater, ViewGroup container) {
      super(inflater, container);
    }

    @Override
    protected void onBindView(View itemView) {
      numView = (TextView) itemView.findViewById(R.id.num);
      price = (TextView) itemView.findViewById(R.id.price);
      refund = (TextView) itemView.findViewById(R.id.refund);
    }

    @Override
    protected void onBindData(SaleSetNode data) {
      MKOrder.OrderItem item = data.getSource();

      numView.setText("" + item.getNumber());
      price.setText("￥" + NumberUtil.getFormatPrice(item.getPrice()));

      // The visibility set here from shouldShowRefundButton is overwritten below, so
      // item.canRefund() alone decides whether the button shows. The click listener is attached
      // either way.
      boolean showRefundBtn = shouldShowRefundButton(item);

      refund.setText(getRefundBtnText(item.getRefund_status()));
      refund.setVisibility(showRefundBtn ? View.VISIBLE : View.GONE);

      setRefundListener(refund, item);


      if (item.canRefund()) {
        refund.setVisibility(View.VISIBLE);
      } else {
        refund.setVisibility(View.GONE);
      }
    }

    @Override
    protected int getLayoutId() {
      return LAYOUT;
    }
  }

  private class SaleSetItemHolder extends CommonItemHolder<SaleSetItemNode> {
    public SaleSetItemHolder(LayoutInflater inflater, ViewGroup container) {
      super(inflater, container);
    }

    @Override
    protected void onBindData(SaleSetItemNode data) {
      super.onBindData(data);
      // Passing false hides the refund button and status on sale-set sub-items; the refund control
      // for a set appears only on its header row.
      setView(data.getSource(), false);
    }

    @Override
    protected MKOrder.OrderItem getOrderItem() {
      return getData().getSource();
    }
  }

  private class HuangouHeaderHolder extends BaseViewHolder<HuangouNode> {
    /**
     * A plain separator block placed before a Huangou group; it shows no item data.
     */
    public static final int LAYOUT = R.layout.divider_common_block;

    public HuangouHeaderHolder(LayoutInflater inflater, ViewGroup container) {
      super(inflater, container);
    }

    @Override
    protected void onBindData(HuangouNode data) {
      super.onBindData(data);
    }

    @Override
    protected void onBindView(View itemView) {
      super.onBindView(itemView);
    }

    @Override
    protected int getLayoutId() {
      return LAYOUT;
    }
  }

  private class NormalItemHolder extends CommonItemHolder<NormalItemNode> {
    public NormalItemHolder(LayoutInflater inflater, ViewGroup container) {
      super(inflater, container);
    }

    @Override
    protected void onBindData(NormalItemNode data) {
      super.onBindData(data);
      // Plain product rows show refund status and button, subject to the checks in setView.
      setView(data.getSource(), true);
    }

    @Override
    protected MKOrder.OrderItem getOrderItem() {
      return getData().getSource();
    }
  }

  private class HuangouItemHolder extends CommonItemHolder<HuangouItemNode> {
    public HuangouItemHolder(LayoutInflater inflater, ViewGroup container) {
      super(inflater, container);
    }

    @Override
    protected void onBindData(HuangouItemNode data) {
      super.onBindData(data);
      // Huangou sub-items get the same refund handling as plain rows.
      setView(data.getSource(), true);
    }

    @Override
    protected MKOrder.OrderItem getOrderItem() {
      return getData().getSource();
    }
  }

  private class HuangouTargetHolder extends CommonItemHolder<HuangouTargetItemNode> {
    public HuangouTargetHolder(LayoutInflater inflater, ViewGroup container) {
      super(inflater, container);
    }

    @Override
    protected void onBindData(HuangouTargetItemNode data) {
      super.onBindData(data);
      // Same product layout as the other rows; setView adds an extra label to the name because
      // this holder is a HuangouTargetHolder.
      setView(data.getSource(), true);
    }

    @Override
    protected int getLayoutId() {
      // Resolves to CommonItemHolder.LAYOUT, the shared product-row layout.
      return LAYOUT;
    }

    @Override
    protected MKOrder.OrderItem getOrderItem() {
      return getData().getSource();
    }
  }

  /**
   * Shared product row used by plain, sale-set, Huangou and Huangou target rows. It finds its
   * views once at creation, then rebinds text, image, services and refund controls on every bind.
   */
  private abstract class CommonItemHolder<T extends BaseNode> extends BaseViewHolder<T> {
    public static final int LAYOUT = R.layout.item_order_detail_product2;

    public View mDivider;
    public ImageView imgView;
    public TextView nameView;
    public TextView attrView;
    public TextView numView;
    public TextView price;
    public TextView refund;
    public TextView refundStatusTextView;

    public RelativeLayout goodsExpand;

    public ViewGroup mServiceContainer;

    public CommonItemHolder(LayoutInflater inflater, ViewGroup container) {
      super(inflater, container);
    }

    @Override
    protected void onBindView(View itemView) {
      super.onBindView(itemView);
      mDivider = itemView.findViewById(R.id.divider);
      imgView = (ImageView) itemView.findViewById(R.id.product_img);
      nameView = (TextView) itemView.findViewById(R.id.name);
      attrView = (TextView) itemView.findViewById(R.id.param);
      numView = (TextView) itemView.findViewById(R.id.num);
      price = (TextView) itemView.findViewById(R.id.price);
      refund = (TextView) itemView.findViewById(R.id.refund);
      refundStatusTextView = (TextView) itemView.findViewById(R.id.refund_status);

      goodsExpand = (RelativeLayout) itemView.findViewById(R.id.rl_goods_expand);

      mServiceContainer = (ViewGroup) itemView.findViewById(R.id.service_container);

      // Set once at creation; getOrderItem() is called at tap time, so the tap reports whichever
      // node the recycled view is bound to now.
      itemView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          onItemClicked(getOrderItem());
        }
      });
    }

    @Override
    protected void onBindData(T data) {
      super.onBindData(data);

      // Only plain product rows show their divider; BaseViewHolder.bindData may still hide it when
      // the row is first in the list.
      if (this instanceof NormalItemHolder) {
        mDivider.setVisibility(View.VISIBLE);
      } else {
        mDivider.setVisibility(View.GONE);
      }

      // Recycled views keep their old service rows, so the container is emptied before the current
      // item's services are inflated. getService_list() must not be null, as the for-each loop
      // reads it directly.
      mServiceContainer.removeAllViews();
      for (ItemService service : getOrderItem().getService_list()) {
        View serviceItemView = LayoutInflater.from(mServiceContainer.getContext())
            .inflate(R.layout.view_service_in_order, mServiceContainer, false);

        TextView descTextView = (TextView) serviceItemView.findViewById(R.id.desc);
        descTextView.setText(service.getService_name());

        TextView priceTextView = (TextView) serviceItemView.findViewById(R.id.price);
        priceTextView.setText(NumberUtil.getFormatPrice(service.getService_price()));

        mServiceContainer.addView(serviceItemView);
      }
    }

    protected abstract MKOrder.OrderItem getOrderItem();

    protected void setView(final MKOrder.OrderItem orderItem, boolean needShowRefundBtn) {
      // Same gift rule as isGift(): both prices are zero.
      boolean isGift = orderItem.getPrice() == 0 && orderItem.getUnit_price() == 0;
      SpannableStringBuilder ssb = new SpannableStringBuilder();
      if (isGift) {
        ssb.append(mImageSpanStringBuilder.build(R.drawable.icon_gift, "赠品:", nameView))
                .append(" ");
      }

      // A gift that is also a Huangou target gets both prefixes, gift first.
      if (this instanceof HuangouTargetHolder) {
        ssb.append(mImageSpanStringBuilder.build(R.drawable.label_barter, "换购:", nameView))
                .append(" ");
      }

      ssb.append(orderItem.getItem_name());
      nameView.setText(ssb);

      // The tag and the placeholder are reset first so that a recycled view does not keep the
      // previous item's picture when neither URL is present.
      imgView.setTag(null);
      imgView.setImageResource(R.drawable.loading_default_img);
      // The icon URL is preferred over the item image URL, and both load at size 250.
      if (!TextUtils.isEmpty(orderItem.getIcon_url())) {
        imgView.setTag(orderItem.getIcon_url());
        MKImage.getInstance().getImage(orderItem.getIcon_url(), MKImage.ImageSize.SIZE_250, imgView);
      } else if (!TextUtils.isEmpty(orderItem.getItem_image_url())){
        imgView.setTag(orderItem.getItem_image_url());
        MKImage.getInstance().getImage(orderItem.getItem_image_url(), MKImage.ImageSize.SIZE_250, imgView);
      }
      // The SKU description is preferred, then the SKU snapshot. Otherwise the text is cleared so
      // that a recycled view doesn't show the previous item's attributes.
      if(!TextUtils.isEmpty(orderItem.getItem_sku_desc())){
        attrView.setText(orderItem.getItem_sku_desc());
      }else if(!TextUtils.isEmpty(orderItem.getSku_snapshot())){
        attrView.setText(orderItem.getSku_snapshot());
      }else {
        attrView.setText("");
      }
      numView.setText("" + orderItem.getNumber());
      price.setText("￥" + NumberUtil.getFormatPrice(orderItem.getPrice()));

      // needShowRefundBtn is false only for sale-set sub-items.
      if (needShowRefundBtn) {
        int refundStatus = orderItem.getRefund_status();
        String refundStatusDes = getRefundDesc(refundStatus);

        if (TextUtils.isEmpty(refundStatusDes)) {
          refundStatusTextView.setVisibility(View.GONE);
        } else {
          refundStatusTextView.setText(refundStatusDes);
          refundStatusTextView.setVisibility(View.VISIBLE);
        }

        boolean showRefundButton = shouldShowRefundButton(orderItem);
        refund.setText(getRefundBtnText(refundStatus));
        // The button shows, and gets its listener, only when the item is a refundable non-gift and
        // canRefund() is true. A hidden button may keep the listener from an earlier bind.
        refund.setVisibility(showRefundButton && orderItem.canRefund() ?
                  View.VISIBLE : View.GONE);
        if (showRefundButton && orderItem.canRefund()) {
          setRefundListener(refund, orderItem);
        }
      } else {
        refundStatusTextView.setVisibility(View.GONE);
        refund.setVisibility(View.GONE);
      }
    }

    @Override
    protected int getLayoutId() {
      return LAYOUT;
    }
  }

  /////////////////////////////////////View Def End////////////////////////////////////////////////

  public interface ItemClickListener {
    /**
     * Receives the OrderItem of the tapped product row.
     */
    public void onItemClick(MKOrder.OrderItem orderItem);
  }
}
