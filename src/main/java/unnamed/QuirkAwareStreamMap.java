/*
 * Each override asks the quirk registry again on every call. While the quirk is found, format 4101
 * is left out of the supported list, gets null output sizes and a zero stall duration. Other
 * formats, and the case with no quirk, defer to StreamMapBase.
 */
package unnamed;

import android.util.Size;

import androidx.camera.camera2.compat.quirk.PixelJpegRSupportedQuirk;

import java.util.ArrayList;

/**
 * A stream map that hides format 4101 while the PixelJpegRSupportedQuirk is present.
 */
public final class QuirkAwareStreamMap extends StreamMapBase
{
	public QuirkAwareStreamMap(Object streamConfigurationMapCompatImpl, int quirks)
	{
		super(streamConfigurationMapCompatImpl, quirks);
	}

	public static boolean hasPixelJpegRQuirk()
	{
		// There is no caching: each call does a fresh registry lookup.
		return QuirkRegistry.getInstance().find(PixelJpegRSupportedQuirk.class) != null;
	}

	@Override
	public final Integer[] getSupportedFormats()
	{
		Integer[] superFormats = super.getSupportedFormats();
		// A null list from the superclass stays null.
		if(hasPixelJpegRQuirk())
		{
			if(superFormats == null)
			{
				return null;
			}

			ArrayList<Integer> formats = new ArrayList<>();
			// Example: [35, 4101, 256] becomes [35, 256], keeping the original order.
			for(Integer format: superFormats)
			{
				if(format.intValue() == 4101)
				{
					continue;
				}
				else
				{
					formats.add(format);
				}
			}

			return formats.toArray(new Integer[0]);
		}
		else
		{
			return superFormats;
		}
	}

	@Override
	public final Size[] getOutputSizes(int format)
	{
		// Because the check short-circuits, formats other than 4101 never reach the registry
		// lookup.
		if(format != 4101 || !hasPixelJpegRQuirk())
		{
			return super.getOutputSizes(format);
		}
		else
		{
			return null;
		}
	}

	@Override
	public final Size[] getHighResolutionOutputSizes(int format)
	{
		if(format != 4101 || !hasPixelJpegRQuirk())
		{
			return super.getHighResolutionOutputSizes(format);
		}
		else
		{
			return null;
		}
	}

	@Override
	public final long getOutputStallDuration(int format, Size size)
	{
		if(format != 4101 || !hasPixelJpegRQuirk())
		{
			return super.getOutputStallDuration(format, size);
		}
		else
		{
			return 0L;
		}
	}
}
