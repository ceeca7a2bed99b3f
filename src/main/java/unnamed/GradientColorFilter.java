/*
 * Produces HSB colour gradients as packed RGB rows for an image producer base class. The mode
 * picks the gradient: modes 0 to 2 vary over both column and row, while modes 3 to 5 vary only
 * with the row, which lets rgbAt reuse the previous row's colour. fillGrayRow fills one row at a
 * time. At row 0 it blocks until signalAvailable or addConsumer marks the filter available, then
 * clears the flag, so each pass over the image waits for a new signal.
 */
package unnamed;

import java.awt.Color;
import java.awt.image.ImageConsumer;

public class GradientColorFilter extends AbstractGrayscaleProducer
{

	public GradientColorFilter(ColorGradientSource owner, int i, int j, int k, float f, float f1, float f2)
	{
		super(j, k);
		this.owner = owner;
		hue = 0.0F;
		saturation = 0.0F;
		brightness = 0.0F;
		hsb = new float[3];
		this.available = true;
		this.configure(i, f, f1, f2);
	}

	public void configure(int i, float f, float f1, float f2)
	{
		mode = i;
		// Setting lastRow to -1 forces the next rgbAt call to recompute, so a new mode or colour
		// is not hidden behind the cached row.
		lastRow = -1;
		lastRgb = 0;
		setHue(f);
		setSaturation(f1);
		setBrightness(f2);
	}

	public final void setHue(float f)
	{
		hue = f;
	}

	public final void setSaturation(float f)
	{
		saturation = f;
	}

	public final void setBrightness(float f)
	{
		brightness = f;
	}

	public final float getHue()
	{
		return hue;
	}

	public final float getSaturation()
	{
		return saturation;
	}

	public final float getBrightness()
	{
		return brightness;
	}

	public boolean isReady()
	{
		// Always reports not ready.
		return false;
	}

	public synchronized void signalAvailable()
	{
		available = true;
		notifyAll();
	}

	public synchronized void addConsumer(ImageConsumer imageconsumer)
	{
		available = true;
		super.addConsumer(imageconsumer);
	}

	// modes 3 and up depend only on the row, so the last row's colour is reused
	private int rgbAt(int i, int j)
	{
		if(mode < 3 || j != lastRow)
		{
			computeHsb(i, j, hsb);
			lastRow = j;
			lastRgb = Color.HSBtoRGB(hsb[0], hsb[1], hsb[2]);
		}
		return lastRgb;
	}

	public void computeHsb(int i, int j, float af[])
	{
		// Modes other than 0 to 5 leave the array unchanged, so the previous HSB values are
		// converted again.
		if(mode == 0)
			fillSaturationBrightnessRamp(i, j, af);
		else
		if(mode == 1)
			fillHueBrightnessRamp(i, j, af);
		else
		if(mode == 2)
			fillHueSaturationRamp(i, j, af);
		else
		if(mode == 3)
			fillHueRamp(j, af);
		else
		if(mode == 4)
			fillSaturationRamp(j, af);
		else
		if(mode == 5)
			fillBrightnessRamp(j, af);
	}

	private void fillBrightnessRamp(int i, float af[])
	{
		// Brightness falls linearly down the rows. For example, brightness 1.0, range 200 and row
		// 50 give 0.75.
		float f = (float)i / (float)range;
		af[0] = hue;
		af[1] = saturation;
		af[2] = brightness - f;
	}

	private void fillSaturationRamp(int i, float af[])
	{
		float f = (float)i / (float)range;
		af[0] = hue;
		af[1] = saturation - f;
		af[2] = brightness;
	}

	private void fillHueRamp(int i, float af[])
	{
		// Hue starts at 0 on row 0 and rises by 1/range per row. For example, row 25 of range 100
		// gives hue 0.25.
		float f = 1.0F / (float)range;
		af[0] = (float)i * f;
		af[1] = saturation;
		af[2] = brightness;
	}

	private void fillHueSaturationRamp(int i, int j, float af[])
	{
		// The column sets the hue in steps of 1/offset, and saturation falls from 1 as the row
		// increases.
		float f = (float)j / (float)range;
		float f1 = 1.0F / (float)offset;
		af[0] = (float)i * f1;
		af[1] = 1.0F - f;
		af[2] = brightness;
	}

	private void fillHueBrightnessRamp(int i, int j, float af[])
	{
		float f = (float)j / (float)range;
		float f1 = 1.0F / (float)offset;
		af[0] = (float)i * f1;
		af[1] = saturation;
		af[2] = 1.0F - f;
	}

	private void fillSaturationBrightnessRamp(int i, int j, float af[])
	{
		float f = (float)i / (float)offset;
		float f1 = (float)j / (float)range;
		af[0] = hue;
		af[1] = saturation - f;
		af[2] = brightness - f1;
	}

	public void fillGrayRow(int i, int aint[])
	{
		if(i == 0)
			synchronized(this)
			{
				try
				{
					// An interrupt ends the wait early, and the flag is cleared all the same.
					for(; !available; wait());
				}
				catch(InterruptedException interruptedexception) { }
				available = false;
			}
		if(cancelled)
			return;
		for(int j = 0; j < aint.length; j++)
			aint[j] = rgbAt(j, i);

	}

	private final ColorGradientSource owner;
	public int mode;
	public float hue;
	public float saturation;
	public float brightness;
	public float hsb[];
	public int lastRow;
	public int lastRgb;
	public boolean available;
}
