/*
 * Serializable holder for one news channel: its id, name, hot-spot items, default list, display
 * order, edit status and modify time, plus a wrapped ReturnNewsListDTO whose list getNewsList
 * exposes.
 */
package com.jh.news.v4;

import com.jh.news.news.model.HotSpotNewsDTO;
import com.jh.news.news.model.ReturnNewsDTO;
import com.jh.news.news.model.ReturnNewsListDTO;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PartDTO implements Serializable {
    public static final int NORMALTYPE = 0;    //单频道的类型
    public static final int ADDTYPE = 1;       //新添加的频道
    public static final int DELETETYPE = 2;     //被删除频道
    public static final String TAG = "PartDTO";

    /**
     * Starts as a fixed id string, so every new instance shares it until setPartId runs.
     */
    private String PartId = "67609824-0349-49f3-a1c8-16508016914a";
    private String PartName;
    //热点新闻
    private List<HotSpotNewsDTO> HotSpot;
    //默认的频道
    private List<ReturnNewsDTO> DefaultNews = new ArrayList<ReturnNewsDTO>();
    //频道的顺序;
    private int Order;
    //频道的编辑状态;
    private int OrderStatus;
    private long ModifyTime;

    /**
     * Public, so callers may also swap it directly; getNewsList reads whatever object is here at
     * call time.
     */
    public ReturnNewsListDTO returnNewsListDTO  = new ReturnNewsListDTO();

    public void setReturnNewsListDTO(ReturnNewsListDTO returnNewsListDTO) {
        this.returnNewsListDTO = returnNewsListDTO;
    }

    public ReturnNewsListDTO getReturnNewsListDTO() {
        return returnNewsListDTO;
    }

    public static String getTag() {
        return TAG;
    }

    /**
     * Delegates to the wrapped object, so it throws NullPointerException if setReturnNewsListDTO
     * was given null.
     */
    public List<ReturnNewsDTO> getNewsList(){
        return returnNewsListDTO.getNewsInfoDTOs();
    }

    public int getOrder() {
        return Order;
    }

    public void setOrder(int order) {
        Order = order;
    }

    /**
     * Returns the same list object as getDefaultNews, not the wrapped news list.
     */
    public List<ReturnNewsDTO> getColumNews() {
        return DefaultNews;
    }


    public String getPartId() {
        return PartId;
    }

    public void setPartId(String partId) {
        PartId = partId;
    }

    public String getPartName() {
        return PartName;
    }

    public void setPartName(String partName) {
        PartName = partName;
    }

    /**
     * The field has no initializer, so this is null until setHotSpot is called.
     */
    public List<HotSpotNewsDTO> getHotSpot() {
        return HotSpot;
    }

    public void setHotSpot(List<HotSpotNewsDTO> hotSpot) {
        HotSpot = hotSpot;
    }

    public List<ReturnNewsDTO> getDefaultNews() {
        return DefaultNews;
    }

    /**
     * Stores the reference as given; passing null makes getColumNews and getDefaultNews return
     * null.
     */
    public void setDefaultNews(List<ReturnNewsDTO> defaultNews) {
        DefaultNews = defaultNews;
    }

    public int getOrderStatus() {
        return OrderStatus;
    }

    public void setOrderStatus(int orderStatus) {
        OrderStatus = orderStatus;
    }

    public long getModifyTime() {
        return ModifyTime;
    }

    public void setModifyTime(long modifyTime) {
        ModifyTime = modifyTime;
    }


}
