/*
 * Runs as a daemon thread that streams a grayscale image from an AbstractGrayscaleProducer to one
 * ImageConsumer, row by row, using the source's offset as width and range as height. It repeats
 * full passes, ending each as a frame, until the source is ready. It stops early when active is
 * cleared or the source is cancelled.
 */
package unnamed;

import java.awt.image.ImageConsumer;
import java.security.AccessController;
import java.security.PrivilegedAction;

public class SyntheticImageThread extends Thread{  
	
	public ImageConsumer consumer;  
	public boolean active;  
	public SyntheticImageThread next;  
	public AbstractGrayscaleProducer source;  

	public SyntheticImageThread(ImageConsumer consumer, SyntheticImageThread next,  
		AbstractGrayscaleProducer source){  
	   super("JudeSyntheticImageGenerator");  

	   this.consumer = consumer;  
	   this.next = next;  
	   this.source = source;  
	   this.active = true;  
	   setDaemon(true);  
	}  

	public void run(){  
	   ImageConsumer ic = this.consumer;  
	   int width = source.offset;  
	   int height = source.range;  
	   int[] row;  
	   int y;  
	   
	   int flags = ImageConsumer.TOPDOWNLEFTRIGHT |
					ImageConsumer.COMPLETESCANLINES |
					ImageConsumer.SINGLEPASS;
	   	   
	   // A source that is already ready is announced as a single frame.
	   if (source.isReady()) flags |= ImageConsumer.SINGLEFRAME;

	   ic.setHints(flags);
	   ic.setDimensions(width, height);
	   ic.setProperties(null);
	   ic.setColorModel(AbstractGrayscaleProducer.defaultColorModel);
	   
	   if (active){  
		 row = new int[width];  
		 runPrivileged(new Runnable() {  
			   @Override
			   public void run(){  
				 Thread.currentThread().setPriority(Thread.MIN_PRIORITY);  
			   }  
		 });  

		 do{  
		   for (y = 0; y < height && active; y++){  
			 source.fillGrayRow(y, row);  

			 // Cancellation is checked after filling each row, so an aborted image never receives
			 // that row.
			 if (source.cancelled){  
			   ic.imageComplete(ImageConsumer.IMAGEABORTED);  
			   return;  
			 }  

			 ic.setPixels(0, y, width, 1,  
			 AbstractGrayscaleProducer.defaultColorModel, row, 0, width);  
		   }  

		   // A ready source ends the image as static; otherwise the frame is done and the loop
		   // runs another pass.
		   if (source.isReady()){  
			 ic.imageComplete(ImageConsumer.STATICIMAGEDONE);  
		   }else{  
			 ic.imageComplete(ImageConsumer.SINGLEFRAMEDONE);  
		   }  
		 }while (!source.isReady() && active);  
	   }  
	}  


	private static final void runPrivileged(Runnable runnable){  
	   // Thread.setPriority goes through checkAccess, so the priority change runs inside
	   // doPrivileged.
	   AccessController.doPrivileged(new PrivilegedAction() {  
		 private final Runnable task;  
		 {  
		   this.task = runnable;  
		 }  
		 @Override
		 public Object run(){  
		   task.run();  
		   return null;  
		 }  
	   });  
	}  
}
