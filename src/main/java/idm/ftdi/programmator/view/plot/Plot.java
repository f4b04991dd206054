/*
 * Wraps a JFreeChart DialPlot in a ChartPanel to show one value on a full-circle gauge. The
 * constructor builds the background, frame, centre cap, a scale from minValue to maxValue, and a
 * pointer bound to dataset 0. setValue and getValue write and read that same dataset, so the
 * pointer moves with each setValue call. A second dataset is registered at index 1, but nothing
 * here writes to it.
 */
package idm.ftdi.programmator.view.plot;

import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.text.NumberFormat;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.dial.DialBackground;
import org.jfree.chart.plot.dial.DialCap;
import org.jfree.chart.plot.dial.DialPlot;
import org.jfree.chart.plot.dial.DialPointer;
import org.jfree.chart.plot.dial.DialValueIndicator;
import org.jfree.chart.plot.dial.StandardDialFrame;
import org.jfree.chart.plot.dial.StandardDialScale;
import org.jfree.data.general.DefaultValueDataset;
import org.jfree.ui.GradientPaintTransformType;
import org.jfree.ui.StandardGradientPaintTransformer;

/**
 * Class <code>Plot</code> builds a dial chart showing a single value.
 */
public class Plot
{
    private DialPlot dialPlot;
    private DefaultValueDataset dataset = new DefaultValueDataset();
    private DefaultValueDataset datasetT = new DefaultValueDataset();
    private StandardDialScale scale;
    private DialPointer.Pointer pointer;
    private ChartPanel chartPanel;
    private DialCap dialCap;
    private StandardDialFrame dialFrame;

    public Plot(double minValue, double maxValue, double majorTick) {

        //create main plot
        dialPlot = new DialPlot();

        //create main frame
        dialFrame = new StandardDialFrame();
        // Both gradient points coincide; the vertical transformer below spreads the light-to-dark
        // gradient over the dial's height.
        GradientPaint gp = new GradientPaint(0, 0, Color.LIGHT_GRAY,
                                             0, 0, Color.DARK_GRAY);

        DialBackground db = new DialBackground(gp);
        db.setGradientPaintTransformer(new StandardGradientPaintTransformer(GradientPaintTransformType.VERTICAL));
        dialPlot.setBackground(db);
        dialPlot.setDialFrame(dialFrame);

        dialPlot.setDataset(0, dataset);
        dialPlot.setDataset(1, datasetT);

        //create central point
        dialCap = new DialCap();
        dialCap.setFillPaint(Color.LIGHT_GRAY);
        dialPlot.setCap(dialCap);

        //create scale
        scale = new StandardDialScale(minValue, maxValue, 90, 360 * (-1), majorTick, 9);
        // The scale starts at 90 degrees (the top) and sweeps -360, one full clockwise turn, so
        // minValue and maxValue meet at the top. majorTick sets the spacing of the labelled ticks,
        // with 9 minor ticks between them; for example, 0 to 360 with majorTick 45 puts a label
        // every 45.
        scale.setFirstTickLabelVisible(true);
        NumberFormat format = NumberFormat.getNumberInstance();
        // Tick labels are rounded to whole numbers.
        format.setMaximumFractionDigits(0);
        scale.setTickLabelFormatter(format);
        scale.setVisible(true);
        scale.setTickRadius(0.9);
        scale.setTickLabelOffset(0.2);
        scale.setTickLabelPaint(Color.WHITE);
        // This later call overrides the earlier true and hides the label at minValue, which shares
        // the top position with maxValue.
        scale.setFirstTickLabelVisible(false);
        Font fontH = new Font("Arial", Font.BOLD, 16);
        scale.setTickLabelFont(fontH);

        scale.setMajorTickPaint(Color.WHITE);

        scale.getTickLabelFormatter().setMinimumFractionDigits(0);


        //create pointer
        pointer = new DialPointer.Pointer(0);
        // The pointer is bound to dataset 0, the one that setValue drives.
        pointer.setFillPaint(Color.LIGHT_GRAY);
        pointer.setOutlinePaint(Color.LIGHT_GRAY);
        pointer.setVisible(true);

        //complete plot
        dialPlot.addScale(0, scale);
        dialPlot.addPointer(pointer);
        // The initial reading is 0, so getValue has a number to return before the first setValue.
        dataset.setValue(0);

        //create valueIndicator
        DialValueIndicator dialValueIndicatorH = new DialValueIndicator(0);
        dialValueIndicatorH.setVisible(true);

        //create panel
        chartPanel = new ChartPanel(new JFreeChart(dialPlot));
    }

    public ChartPanel getChartPanel() {
        return chartPanel;
    }

    public void setValue(double value) {
        dataset.setValue(value);
    }

    public float getValue() {
        // Narrows the stored value to a float.
        return dataset.getValue().floatValue();
    }
}
