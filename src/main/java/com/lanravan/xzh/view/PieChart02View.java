/*
 * Draws pie charts with the XCL-Charts PieChart from several response beans, with one initView
 * overload per bean and chart variant. Each initView builds PieData slices into the shared
 * chartData list through a chartDataSet method, then applies label and padding settings through
 * chartRender or chartRender1, then starts a thread whose run drives chartAnimation. The animation
 * hands chartData to the chart and widens its total angle step by step, posting a redraw each
 * time, and render draws the chart onto a given canvas. Some data methods also store half of one
 * slice's sweep in offSet and rotate the chart's initial angle by it, and getAngle exposes that
 * value.
 */
package com.lanravan.xzh.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;

import com.lanravan.xzh.bean.RspEnt;
import com.lanravan.xzh.bean.RspExam1;
import com.lanravan.xzh.bean.RspExam2;
import com.lanravan.xzh.bean.RspFocusAreaInfo;
import com.lanravan.xzh.bean.RspFocusEntType;
import com.lanravan.xzh.bean.RspOrg;
import com.lanravan.xzh.bean.RspTaxSum;
import com.lanravan.xzh.bean.RspWarn;
import com.lanravan.xzh.utils.LogUtils;

import java.util.LinkedList;
import java.util.List;

import org.xclcharts.chart.PieChart;
import org.xclcharts.chart.PieData;
import org.xclcharts.common.DensityUtil;
import org.xclcharts.common.MathHelper;
import org.xclcharts.renderer.XEnum;
import org.xclcharts.renderer.plot.PlotLegend;

public class PieChart02View extends DemoView implements Runnable{


	private String TAG = "PieChart02View";
	/**
	 * The single PieChart that every initView variant configures and the animation thread draws;
	 * its initial angle, total angle, data source and paints are all set on this one instance.
	 */
	private PieChart chart = new PieChart();
	
	/**
	 * Slices built by the chartDataSet methods are appended here and handed to the chart by
	 * chartAnimation. Nothing in this class removes entries, so each further initView call adds to
	 * the slices already present.
	 */
	private LinkedList<PieData>	chartData  = new LinkedList<PieData>();
	
	Paint mPaintToolTip = new  Paint(Paint.ANTI_ALIAS_FLAG);
	
	/**
	 * In the two-slice charts, index 0 fills the first or completed slice and index 1 fills the
	 * combined or remainder slice.
	 */
	int[] colors = new int[] { Color.rgb(00, 0x9A, 0x33),Color.rgb(00, 0x9A, 0xCD), Color.rgb(00, 0xCC, 0xCD),
			Color.rgb(0xFF, 0x67, 0x65), Color.rgb(0xFF, 0x01, 0x98),
			Color.rgb(0xCC, 0x34, 0xFE) };
	
	
	/**
	 * The per-entry loops that use i modulo the length wrap round these six colours. The RspExam
	 * list charts index by i directly, so they need at most six states left after removal.
	 */
	int[] colors1 = new int[] { Color.rgb(102, 1, 152),Color.rgb(255, 154, 101), Color.rgb(204, 2, 51),
			Color.rgb(51, 1, 254), Color.rgb(204, 154, 0),
			Color.rgb(153, 206, 1) };


	/**
	 * The same six colours as colors with the first two swapped; only the RspOrg chart uses them.
	 */
	int[] warnColors = new int[] { Color.rgb(00, 0x9A, 0xCD), Color.rgb(00, 0x9A, 0x33),Color.rgb(00, 0xCC, 0xCD),
			Color.rgb(0xFF, 0x67, 0x65), Color.rgb(0xFF, 0x01, 0x98),
			Color.rgb(0xCC, 0x34, 0xFE) };
	
	
	/**
	 * Half of one slice's sweep in degrees. A percentage times 3.6 gives degrees, and halving that
	 * gives the factor 1.8, so a 25% slice yields 45. It is set by the data methods that rotate
	 * the initial angle and is read through getAngle.
	 */
	double offSet;
	
	public PieChart02View(Context context) {
		super(context);		
	}
	
	public PieChart02View(Context context, AttributeSet attrs){ 
		super(context, attrs);		
	}
	
	public PieChart02View(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * The order matters: slices must be in chartData before the thread starts, because
	 * chartAnimation hands the list to the chart as its first step.
	 */
	public void initView(RspEnt ent){		
		chartDataSet(ent);		
		chartRender();
		
		//綫程
		new Thread(this).start();
	}


	public void initView2(RspEnt ent){
		chartDataSet2(ent);
		chartRender();

		//綫程
		new Thread(this).start();
	}

	/**
	 * Splits the total into two slices: the first count, and the sum of the second, third and
	 * fourth counts. A zero part gets no slice, which also keeps the integer ratio tests below
	 * from dividing by zero.
	 */
	public void chartDataSet(RspEnt ent){


		int totalMillion=0;
		totalMillion=ent.getSecondEntCount()+ent.getThirdEntCount()+ent.getFourthEntCount();
		int totalCount = ent.getFirstEntCount()+totalMillion;
		MathHelper.getInstance();


		if (ent.getFirstEntCount()!=0){
			PieData pieData=new PieData("0",String.valueOf(ent.getFirstEntCount()), getPercent(ent.getFirstEntCount(), totalCount),colors[0]);
			// The integer ratio of the total to the part picks the label style, so a part of
			// roughly a sixteenth or more shows its label inside. With totalCount 100, a part of 7
			// gives 14 and is labelled, while a part of 6 gives 16 and its label is hidden.
			if (totalCount/ent.getFirstEntCount()<16){
				pieData.setCustLabelStyle(XEnum.SliceLabelStyle.INSIDE, -1);
			}else {
				pieData.setCustLabelStyle(XEnum.SliceLabelStyle.HIDE, -1);
			}
			chartData.add(pieData);
		}

			if (totalMillion!=0){
				PieData pieData2=new PieData("1",  String.valueOf(totalMillion), getPercent(  totalMillion,totalCount),  colors[1]);
				if (totalCount/totalMillion<16){
					pieData2.setCustLabelStyle(XEnum.SliceLabelStyle.INSIDE,-1);
				}else{
					pieData2.setCustLabelStyle(XEnum.SliceLabelStyle.HIDE,-1);
				}
				pieData2.setSelected(true);
				chartData.add(pieData2);
			}

		
		// The start angle is rotated by half the combined slice. For example, 30 of 120 is 25%, so
		// offSet is 45 degrees. If totalCount is 0, getPercent divides 0.0 by 0 and offSet becomes
		// NaN.
		double enddata=getPercent(totalMillion, totalCount);
		offSet=1.8*enddata;

		System.out.println("企业1offSet====" + offSet);
		chart.setInitialAngle((float) (0+offSet));
	}
	/**
	 * Breaks the combined figure into its three counts, each shown as a share of their sum, using
	 * the first three colors1 entries. It leaves the initial angle and offSet unchanged.
	 */
	public void chartDataSet2(RspEnt ent){


		int totalMillion=0;
		totalMillion=ent.getSecondEntCount()+ent.getThirdEntCount()+ent.getFourthEntCount();
		MathHelper.getInstance();


		if (ent.getSecondEntCount()!=0){
			PieData pieData=new PieData("2",String.valueOf(ent.getSecondEntCount()), getPercent(ent.getSecondEntCount(), totalMillion),colors1[0]);
			if (totalMillion/ent.getSecondEntCount()<16){
				pieData.setCustLabelStyle(XEnum.SliceLabelStyle.INSIDE, -1);
			}else {
				pieData.setCustLabelStyle(XEnum.SliceLabelStyle.HIDE, -1);
			}
			chartData.add(pieData);

		}

		if (ent.getThirdEntCount()!=0){
			PieData pieData2=new PieData("3",  String.valueOf(ent.getThirdEntCount()), getPercent(  ent.getThirdEntCount(),totalMillion),  colors1[1]);
			if (totalMillion/ent.getThirdEntCount()<16){
				pieData2.setCustLabelStyle(XEnum.SliceLabelStyle.INSIDE,-1);
			}else{
				pieData2.setCustLabelStyle(XEnum.SliceLabelStyle.HIDE,-1);
			}
			chartData.add(pieData2);
		}

		if (ent.getFourthEntCount()!=0){
			PieData pieData2=new PieData("4",  String.valueOf(ent.getFourthEntCount()), getPercent(  ent.getFourthEntCount(),totalMillion),  colors1[2]);
			if (totalMillion/ent.getFourthEntCount()<16){
				pieData2.setCustLabelStyle(XEnum.SliceLabelStyle.INSIDE,-1);
			}else{
				pieData2.setCustLabelStyle(XEnum.SliceLabelStyle.HIDE,-1);
			}
			chartData.add(pieData2);
		}
	}


	//机构两参数
	public void initView(RspOrg org){
		chartDataSet(org);
		chartRender();

		//綫程
		new Thread(this).start();
	}

	/**
	 * Builds one slice per ALLENT entry with a non-zero count, each named by ORGNAME and shown as
	 * a share of the summed counts.
	 */
	public void chartDataSet(RspOrg rspOrg){

		//获取数据

		MathHelper.getInstance();

		List<RspOrg.ALLENTBean> allent=rspOrg.getALLENT();

		int a = 0;


		for (int i = 0; i < allent.size(); i++) {
			a=a+allent.get(i).getENTCOUNT();
		}

		for (int i = 0; i < allent.size(); i++) {
			if (allent.get(i).getENTCOUNT()!=0){
				if (a/allent.get(i).getENTCOUNT()<16){
				     // The last entry always takes warnColors[0] and is marked selected. Every
				     // other index i takes warnColors[i+1], wrapping round the six colours when
				     // there are more entries than colours.
				     if (i==(allent.size()-1)){
						 PieData pieData = new PieData(allent.get(i).getORGNAME(), String.valueOf(allent.get(i).getENTCOUNT()), getPercent(allent.get(i).getENTCOUNT(), a), warnColors[0]);
						 pieData.setCustLabelStyle(XEnum.SliceLabelStyle.INSIDE, -1);
						 pieData.setSelected(true);
						 chartData.add(pieData);
					 }else{
						 PieData pieData = new PieData(allent.get(i).getORGNAME(), String.valueOf(allent.get(i).getENTCOUNT()), getPercent(allent.get(i).getENTCOUNT(), a), warnColors[(i+1)%warnColors.length]);
						 pieData.setCustLabelStyle(XEnum.SliceLabelStyle.INSIDE, -1);
						 chartData.add(pieData);
					 }

				}else{
					// Small slices keep their warnColors fill but pass an entry of colors as the
					// colour of the hidden label.
					PieData pieData = new PieData(allent.get(i).getORGNAME(), String.valueOf(allent.get(i).getENTCOUNT()), getPercent(allent.get(i).getENTCOUNT(), a), warnColors[(i+1)%warnColors.length]);
					pieData.setCustLabelStyle(XEnum.SliceLabelStyle.HIDE, colors[i%colors.length]);
					chartData.add(pieData);
				}

			}
		}
		 	// The angle offset comes from the last list entry whether or not that entry got a
		 	// slice. The list must therefore hold at least one entry, since an empty list makes
		 	// get(-1) throw.
		 	double enddata=getPercent( allent.get(allent.size()-1).getENTCOUNT(),a);
		    offSet=1.8*enddata;
		System.out.println("企业2offSet====" + allent.size());
		chart.setInitialAngle((float) (0+offSet));
	}
	/**
	 * Returns offSet as last computed; it stays 0 until one of the methods that set it has run.
	 */
	public double getAngle(){
		return  offSet;
	}
	public float getRadius(){
		return chart.getRadius();
	}

	//局查第一张
	public void initView1(RspOrg org1){
		chartDataSet1(org1);
		chartRender();

		//綫程
		new Thread(this).start();
	}



	/**
	 * Uses the same per-entry sharing as chartDataSet(RspOrg) but over JCENT, with no selected
	 * slice and no change to the initial angle.
	 */
	private void chartDataSet1(RspOrg org1) {

        //获取数据

		MathHelper.getInstance();

		List<RspOrg.JCENTBean> jcent=org1.getJCENT();

		int a = 0;


		for (int i = 0; i < jcent.size(); i++) {
			a=a+jcent.get(i).getENTCOUNT();
		}

		for (int i = 0; i < jcent.size(); i++) {
			if (jcent.get(i).getENTCOUNT()!=0){
				// colors1 has six entries, so index i wraps round them.
				PieData pieData = new PieData(jcent.get(i).getORGNAME(), String.valueOf(jcent.get(i).getENTCOUNT()), getPercent(jcent.get(i).getENTCOUNT(), a), colors1[i%colors1.length]);
				// A hidden label is given the slice's own colour.
				if (a/jcent.get(i).getENTCOUNT()<16){
					pieData.setCustLabelStyle(XEnum.SliceLabelStyle.INSIDE, -1);
				}else{
					pieData.setCustLabelStyle(XEnum.SliceLabelStyle.HIDE, colors1[i%colors1.length]);
				}

				chartData.add(pieData);
			}
		}

	}
	public void initView(RspTaxSum ent) {
		chartDataSet(ent);
		chartRender();

		//綫程
		new Thread(this).start();
	}

	/**
	 * Tax sums arrive as strings and each is parsed with Integer.parseInt, so a null or
	 * non-numeric value throws NumberFormatException out through initView. Apart from that, the
	 * method follows chartDataSet(RspEnt).
	 */
	public void chartDataSet(RspTaxSum ent){


		int totalMillion=0;
		totalMillion=Integer.parseInt(ent.getSecondEntTaxSUM())
				+Integer.parseInt( ent.getThirdEntTaxSUM())
				+Integer.parseInt(ent.getFourthEntTaxSUM());

		int totalCount = Integer.parseInt(ent.getFirstEntTaxSUM())+totalMillion;
		MathHelper.getInstance();


		if (Integer.parseInt(ent.getFirstEntTaxSUM())!=0){
			// The label uses the raw string rather than the parsed number, so text that parseInt
			// accepts, such as leading zeros, shows as received.
			PieData pieData=new PieData("0",  ent.getFirstEntTaxSUM(), getPercent(  Integer.parseInt(ent.getFirstEntTaxSUM()), totalCount),colors[0]);
			if (totalCount/  Integer.parseInt(ent.getFirstEntTaxSUM())<16){
				pieData.setCustLabelStyle(XEnum.SliceLabelStyle.INSIDE, -1);
			}else {
				pieData.setCustLabelStyle(XEnum.SliceLabelStyle.HIDE, -1);
			}
			chartData.add(pieData);
		}

		if (totalMillion!=0){
			PieData pieData2=new PieData("1",  String.valueOf(totalMillion), getPercent(  totalMillion,totalCount),  colors[1]);
			if (totalCount/totalMillion<16){
				pieData2.setCustLabelStyle(XEnum.SliceLabelStyle.INSIDE,-1);
			}else{
				pieData2.setCustLabelStyle(XEnum.SliceLabelStyle.HIDE,-1);
			}
			pieData2.setSelected(true);
			chartData.add(pieData2);
		}



		double enddata=getPercent(totalMillion, totalCount);


		offSet=1.8*enddata;
		chart.setInitialAngle((float) (0+offSet));
	}

	public void initView2(RspTaxSum ent) {
		chartDataSet2(ent);
		chartRender();

		//綫程
		new Thread(this).start();
	}

	public void chartDataSet2(RspTaxSum ent){


		int totalMillion=0;
		totalMillion=Integer.parseInt(ent.getSecondEntTaxSUM())
				+Integer.parseInt( ent.getThirdEntTaxSUM())
				+Integer.parseInt(ent.getFourthEntTaxSUM());

		MathHelper.getInstance();


		if (Integer.parseInt(ent.getSecondEntTaxSUM())!=0){
			PieData pieData=new PieData("2", ent.getSecondEntTaxSUM(), getPercent(Integer.parseInt(ent.getSecondEntTaxSUM()) , totalMillion),colors1[0]);
			if (totalMillion/Integer.parseInt(ent.getSecondEntTaxSUM())<16){
				pieData.setCustLabelStyle(XEnum.SliceLabelStyle.INSIDE, -1);
			}else {
				pieData.setCustLabelStyle(XEnum.SliceLabelStyle.HIDE, -1);
			}
			chartData.add(pieData);

		}

		if (Integer.parseInt(ent.getThirdEntTaxSUM())!=0){
			PieData pieData2=new PieData("3",  ent.getThirdEntTaxSUM(), getPercent(  Integer.parseInt(ent.getThirdEntTaxSUM()),totalMillion),  colors1[1]);
			if (totalMillion/Integer.parseInt(ent.getThirdEntTaxSUM())<16){
				pieData2.setCustLabelStyle(XEnum.SliceLabelStyle.INSIDE,-1);
			}else{
				pieData2.setCustLabelStyle(XEnum.SliceLabelStyle.HIDE,-1);
			}
			chartData.add(pieData2);
		}

		if (Integer.parseInt(ent.getFourthEntTaxSUM())!=0){
			PieData pieData2=new PieData("4",  ent.getFourthEntTaxSUM(), getPercent(  Integer.parseInt(ent.getFourthEntTaxSUM()),totalMillion),  colors1[2]);
			if (totalMillion/Integer.parseInt(ent.getFourthEntTaxSUM())<16){
				pieData2.setCustLabelStyle(XEnum.SliceLabelStyle.INSIDE,-1);
			}else{
				pieData2.setCustLabelStyle(XEnum.SliceLabelStyle.HIDE,-1);
			}
			chartData.add(pieData2);
		}

		// Unlike the other tax chart, the start angle is fixed at 90 degrees instead of being
		// derived from a slice, and offSet is not updated.
		chart.setInitialAngle((float) (90));
	}

	//已办结饼图
	public void initView(RspExam1 exam1){
		chartDataSet(exam1);
		chartRender();

		//綫程
		new Thread(this).start();
	}

	/**
	 * Only the first state equal to 审批完成 is used: it gets one slice, every other value is lumped
	 * into an unnamed, selected remainder slice b, and then the loop stops. If no state matches,
	 * no slice is added and b stays 0, giving an offset of 0.
	 */
	private void chartDataSet(RspExam1 exam1) {
//获取数据

		MathHelper.getInstance();

		List<RspExam1.SuppurtApproveStateBean> state=exam1.getSuppurtApproveState();
		if (state!=null){


		int a = 0;


		for (int i = 0; i < state.size(); i++) {
			a=a+state.get(i).getValue();
		}
			int b =0;

		for (int i = 0; i < state.size(); i++) {
			if (state.get(i).getState().equals("审批完成")){
				PieData pieData=new PieData(state.get(i).getState(), String.valueOf(state.get(i).getValue()), getPercent(state.get(i).getValue(), a), colors[0]);

				if (a/state.get(i).getValue()<16){
					pieData.setCustLabelStyle(XEnum.SliceLabelStyle.INSIDE, -1);
				}else{
					pieData.setCustLabelStyle(XEnum.SliceLabelStyle.HIDE, -1);
				}
				chartData.add(pieData);

				// For example, values summing to 40 with 30 in the matched state give b = 10,
				// which is 25% of the pie, so offSet below becomes 45.
				b=a-state.get(i).getValue();
				if (b!=0){
					PieData pieData2=new PieData("",String.valueOf(b), getPercent(b, a),colors[1]);
					if (a/b<16){
						pieData2.setCustLabelStyle(XEnum.SliceLabelStyle.INSIDE,-1);
					}else{
						pieData2.setCustLabelStyle(XEnum.SliceLabelStyle.HIDE,-1);
					}
					pieData2.setSelected(true);
					chartData.add(pieData2);
				}
				break;
			}


		}


		double enddata=getPercent(b, a);
		offSet=1.8*enddata;
		System.out.println("offSet====" + offSet);
		chart.setInitialAngle((float) (0+offSet));
	}
	}

	public void initView2(RspExam1 exam1){
		chartDataSet2(exam1);
		chartRender();

		//綫程
		new Thread(this).start();
	}

	/**
	 * Charts every state except 审批完成, each as a share of what remains.
	 */
	private void chartDataSet2(RspExam1 exam1) {
//获取数据

		MathHelper.getInstance();

		List<RspExam1.SuppurtApproveStateBean> state=exam1.getSuppurtApproveState();
		if (state!=null){

			int a = 0;
			for (int i = 0; i < state.size(); i++) {
				if ("审批完成".equals(state.get(i).getState())){
					// The total a is summed only after this removal, so each share is of the
					// remaining states alone.
					state.remove(i);

				}
			}

			for (int i = 0; i < state.size(); i++) {
				a=a+state.get(i).getValue();
			}

			for (int i = 0; i < state.size(); i++) {
				if (state.get(i).getValue()!=0){
					PieData pieData=new PieData(state.get(i).getState(), String.valueOf(state.get(i).getValue()), getPercent(state.get(i).getValue(), a), colors1[i]);

					if (a/ state.get(i).getValue()<16){
						pieData.setCustLabelStyle(XEnum.SliceLabelStyle.INSIDE, -1);
					}else{
						pieData.setCustLabelStyle(XEnum.SliceLabelStyle.HIDE, colors1[i]);
					}
					chartData.add(pieData);
				}

			}



		}
	}

	//未完成饼图
	public void initView(RspExam2 exam2) {
		// Builds the slices inline, with the same matched-plus-remainder split as
		// chartDataSet(RspExam1) but matching 审核完成. chartRender and the animation thread still run
		// when the state list is null, with no slices added.
		MathHelper.getInstance();

		List<RspExam2.PolicyApproveStateBean> state=exam2.getPolicyApproveState();
		if (state!=null){



		int a = 0;


		// As in chartDataSet2, this list is null-checked before use.
		for (int i = 0; i < state.size(); i++) {
			a=a+state.get(i).getValue();
		}

		int b =0;

		for (int i = 0; i < state.size(); i++) {
			if (state.get(i).getState().equals("审核完成")){
				PieData pieData=new PieData(state.get(i).getState(), String.valueOf(state.get(i).getValue()), getPercent(state.get(i).getValue(), a), colors[0]);
				if (a/state.get(i).getValue()<16){
					pieData.setCustLabelStyle(XEnum.SliceLabelStyle.INSIDE, -1);
				}else{
					pieData.setCustLabelStyle(XEnum.SliceLabelStyle.HIDE, -1);
				}
				chartData.add(pieData);
				b=a-state.get(i).getValue();
				LogUtils.sys("a==="+a+"b==="+b);
				if (b!=0){
					PieData pieData2=new PieData("",String.valueOf(b), getPercent(b, a),colors[1]);
					if (a/b<16){
						pieData2.setCustLabelStyle(XEnum.SliceLabelStyle.INSIDE,-1);
					}else{
						pieData2.setCustLabelStyle(XEnum.SliceLabelStyle.HIDE,-1);
					}
					pieData2.setSelected(true);
					chartData.add(pieData2);
				}

				break;
			}




		}

		double enddata=getPercent(b, a);
		offSet=1.8*enddata;

		System.out.println("offSet====" + offSet);
		chart.setInitialAngle((float) (0+offSet));
		}

		chartRender();

		//綫程
		new Thread(this).start();
	}

	public void initView2(RspExam2 exam2) {
		 chartDataSet2(exam2);
		chartRender();

		//綫程
		new Thread(this).start();
	}

	/**
	 * Same as chartDataSet2(RspExam1), except that the 审核完成 states are removed.
	 */
	private void chartDataSet2(RspExam2 exam2) {
//获取数据

		MathHelper.getInstance();

		List<RspExam2.PolicyApproveStateBean> state=exam2.getPolicyApproveState();


		if (state!=null){

			int a = 0;
			for (int i = 0; i < state.size(); i++) {
				if ("审核完成".equals(state.get(i).getState())){
					state.remove(i);

				}
			}

			for (int i = 0; i < state.size(); i++) {
				a=a+state.get(i).getValue();
			}

			for (int i = 0; i < state.size(); i++) {
				if (state.get(i).getValue()!=0){
					PieData pieData=new PieData(state.get(i).getState(), String.valueOf(state.get(i).getValue()), getPercent(state.get(i).getValue(), a), colors1[i]);

					if (a/ state.get(i).getValue()<16){
						pieData.setCustLabelStyle(XEnum.SliceLabelStyle.INSIDE, -1);
					}else{
						pieData.setCustLabelStyle(XEnum.SliceLabelStyle.HIDE, colors1[i]);
					}
					chartData.add(pieData);
				}

			}



		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		
		// Gives the chart the view's new full size as its drawing range; the padding set in
		// chartRender is applied inside that range.
		chart.setChartRange(w, h);
	}

	
	/**
	 * Runs once per initView call and sets white labels at text size 24, padding converted from
	 * dp, no gradient and no panning. Any exception is logged, which leaves the chart with only
	 * the settings applied before it.
	 */
	private void chartRender(){
		try {

			chart.syncLabelColor();
			chart.syncLabelPointColor();
			chart.getLabelPaint().setColor(Color.WHITE);
			chart.getLabelPaint().setTextSize(24);

			//设置边距
			int[] ltrb = {DensityUtil.dip2px(getContext(), 30), DensityUtil.dip2px(getContext(), 35),
					DensityUtil.dip2px(getContext(), 30), DensityUtil.dip2px(getContext(), 30)};
			chart.setPadding(ltrb[0], ltrb[1], ltrb[2], ltrb[3]);


			//使背影隐藏
			chart.hideGradient();

			chart.disablePanMode();
		}catch (Exception e){
			Log.e(TAG, e.toString());
		}

	}	
	

	@Override
	public void render(Canvas canvas) {
		// Drawing exceptions are logged here and do not propagate out of render.
		try{
			chart.render(canvas);
		} catch (Exception e){
			Log.e(TAG, e.toString());
		}
	}
	
	@Override
	public void run() {
		try
		{
	        // Runs on the thread that each initView call starts. An exception is caught, and the
	        // only action taken is to set the thread's interrupt flag.
	        chartAnimation();
		}catch (Exception e){
			
			Thread.currentThread().interrupt();
		}	
	}
	
	/**
	 * Hands chartData to the chart, then widens the drawn sweep in 17 steps 40 ms apart, about 0.7
	 * s in all.
	 */
	private void  chartAnimation()	{		
		try {
			
			//图表数据源
			chart.setDataSource(chartData);
			int count = 18;
			for(int i=1;i<count;i++){
	        	//动画用到的延时等待
	        	Thread.sleep(40);
	        	//外边框的总长度360,这里每步增加360/count度逐步显示
				chart.setTotalAngle( i * (360/count) );			
	        	if( (count-1) == i){
	        		//为了避免计算精度问题，在最后一步设置为完整的360度
	        		chart.setTotalAngle(360);
	        	}
	        	// The legend is hidden again on every step. postInvalidate is used because this
	        	// loop runs off the UI thread, and it queues the redraw that reaches render.
	        	PlotLegend legend = chart.getPlotLegend();
	        	legend.hide();
				//重绘
	        	postInvalidate();	        	
	        }
	        			
		} catch (Exception e) {
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * Returns x as a percentage of total, as a double; for example, 30 of 120 gives 25.0. Because
	 * the division is in floating point, a total of 0 yields NaN when x is 0 and Infinity
	 * otherwise, instead of throwing.
	 */
	public double getPercent(int x, int total) {
		double x_double = (double) x*1.0;
		double tempresult = (double)  total*1.0;
		double result = x_double/total*100;
		return result;
		
	}//End getPercent(int x,int total)
	//隐患
	public void initView(RspWarn warn) {
		chartDataSet1(warn);
		chartRender1();

		//綫程
		new Thread(this).start();
	}
	/**
	 * Reads only the first two list entries, so the list must hold at least two. Each slice is one
	 * entry's complete plus uncomplete count, named by its ALARMTYPE.
	 */
	private void chartDataSet1(RspWarn warn) {
		List<RspWarn.ListBean> list=warn.getList();
		int i1=list.get(0).getCOMPLETE()+list.get(0).getUNCOMPLETE();
		int i2=list.get(1).getCOMPLETE()+list.get(1).getUNCOMPLETE();

		int total=i1+i2;

		PieData pieData=new PieData(list.get(0).getALARMTYPE(), String.valueOf(i1), getPercent(i1, total), colors[0]);
		// Labels are always drawn inside in black here, with no size threshold.
		pieData.setCustLabelStyle(XEnum.SliceLabelStyle.INSIDE, Color.BLACK);
		chartData.add(pieData);

		PieData pieData1=new PieData(list.get(1).getALARMTYPE(), String.valueOf(i2), getPercent(i2,total),  colors[1]);
		pieData1.setCustLabelStyle(XEnum.SliceLabelStyle.INSIDE, Color.BLACK);
		chartData.add(pieData1);

	}
	/**
	 * Uses the same two entries as initView(RspWarn) but splits them by status instead of by type.
	 */
	public void initView1(RspWarn warn) {
		chartDataSet(warn);
		chartRender1();

		//綫程
		new Thread(this).start();

	}
	/**
	 * Applies the same settings as chartRender, except that pan mode is left unchanged.
	 */
	private void chartRender1(){
		try {

			 chart.syncLabelColor();
			 chart.syncLabelPointColor();
			 chart.getLabelPaint().setColor(Color.WHITE);
			 chart.getLabelPaint().setTextSize(24);

			//设置边距
			int[] ltrb = {DensityUtil.dip2px(getContext(), 30), DensityUtil.dip2px(getContext(), 35),
					DensityUtil.dip2px(getContext(), 30), DensityUtil.dip2px(getContext(), 30)};
			chart.setPadding(ltrb[0], ltrb[1], ltrb[2], ltrb[3]);


			//使背影隐藏
			 chart.hideGradient();




		}catch (Exception e){
			Log.e(TAG, e.toString());
		}

	}



	/**
	 * Regroups the two entries by status: the completed counts of both form the first slice and
	 * the uncompleted counts form the second. A zero total makes both percentages NaN.
	 */
	private void chartDataSet(RspWarn warn) {
		List<RspWarn.ListBean> list=warn.getList();
		int i1=list.get(0).getCOMPLETE()+list.get(1).getCOMPLETE();
		int i2=list.get(0).getUNCOMPLETE()+list.get(1).getUNCOMPLETE();

		int total=i1+i2;

		PieData pieData=new PieData( "已完成", String.valueOf(i1), getPercent(i1, total), colors[0]);
		pieData.setCustLabelStyle(XEnum.SliceLabelStyle.INSIDE, Color.BLACK);
		chartData.add(pieData);

		PieData pieData1=new PieData( "未完成", String.valueOf(i2), getPercent(i2,total),  colors[1]);
		pieData1.setCustLabelStyle(XEnum.SliceLabelStyle.INSIDE, Color.BLACK);
		chartData.add(pieData1);

	}


	//弃预置
	public void initView(RspFocusAreaInfo ent) {
		chartDataSet(ent);
		chartRender1();

		//綫程
		new Thread(this).start();
	}

	/**
	 * Builds one slice per entry with a non-zero IMPENTCOUNT, named by ORGNAME and shown as a
	 * share of the summed count.
	 */
	private void chartDataSet(RspFocusAreaInfo ent) {
//获取数据

		MathHelper.getInstance();

		List<RspFocusAreaInfo.ListBean> list=ent.getList();


		int a = 0;


		for (int i = 0; i < list.size(); i++) {
			a=a+list.get(i).getIMPENTCOUNT();
		}


		for (int i = 0; i < list.size(); i++) {
				// Zero counts are skipped, which keeps the integer label test from dividing by
				// zero. Small slices get outside labels instead of hidden ones.
			if (list.get(i).getIMPENTCOUNT()!=0){
				PieData pieData=new PieData(list.get(i).getORGNAME(), String.valueOf(list.get(i).getIMPENTCOUNT()), getPercent(list.get(i).getIMPENTCOUNT(), a), colors1[i%colors1.length]);
				if (a/list.get(i).getIMPENTCOUNT()<16){
					pieData.setCustLabelStyle(XEnum.SliceLabelStyle.INSIDE, -1);
				}else{
					pieData.setCustLabelStyle(XEnum.SliceLabelStyle.OUTSIDE, colors1[i%colors1.length]);
				}
				chartData.add(pieData);
			}

		}

	}

	//局查
	public void initView(RspFocusEntType ent) {
		chartDataSet(ent);
		chartRender1();

		//綫程
		new Thread(this).start();
	}

	/**
	 * Uses only the first list entry and splits it into three slices by its second, third and
	 * fourth counts, skipping any that are zero. Labels are always inside, since no ratio test is
	 * made.
	 */
	private void chartDataSet(RspFocusEntType ent) {
//获取数据

		MathHelper.getInstance();

		List<RspFocusEntType.ListBean> list=ent.getList();


		int a = list.get(0).getSecondEntCount()+list.get(0).getThirdEntCount()+list.get(0).getFourthEntCount();


		if (list.get(0).getSecondEntCount()!=0){
			PieData pieData=new PieData("百万", String.valueOf(list.get(0).getSecondEntCount()), getPercent(list.get(0).getSecondEntCount(), a), colors1[0]);
			pieData.setCustLabelStyle(XEnum.SliceLabelStyle.INSIDE, -1);
			chartData.add(pieData);
		}

		if (list.get(0).getThirdEntCount()!=0){
			PieData pieData=new PieData("五百万", String.valueOf(list.get(0).getThirdEntCount()), getPercent(list.get(0).getThirdEntCount(), a), colors1[1]);
			pieData.setCustLabelStyle(XEnum.SliceLabelStyle.INSIDE, -1);
			chartData.add(pieData);
		}

		if (list.get(0).getFourthEntCount()!=0){
			PieData pieData=new PieData("千万", String.valueOf(list.get(0).getFourthEntCount()), getPercent(list.get(0).getFourthEntCount(), a), colors1[2]);
			pieData.setCustLabelStyle(XEnum.SliceLabelStyle.INSIDE, -1);
			chartData.add(pieData);
		}

	}
}
