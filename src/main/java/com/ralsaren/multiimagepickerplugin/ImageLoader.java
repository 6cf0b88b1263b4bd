package com.ralsaren.multiimagepickerplugin;

import android.content.Context;
import android.net.Uri;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

public class ImageLoader {
    public static void load(String path, SimpleDraweeView iv, int size) {
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse("file://" + path))
                .setResizeOptions(new ResizeOptions(size, size)).build();
        PipelineDraweeControllerBuilder controller = Fresco.newDraweeControllerBuilder().setOldController(iv.getController());
        controller.setImageRequest(request);
        iv.setController(controller.build());

    }

    public static void load(String path, SimpleDraweeView iv) {
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse("file://" + path)).build();
        PipelineDraweeControllerBuilder controller = Fresco.newDraweeControllerBuilder().setOldController(iv.getController());
        controller.setImageRequest(request);
        iv.setController(controller.build());

    }

    public static int dp2px(final Context context, final int dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds to the nearest pixel; for example, 3 dp at density
        // 1.5 gives 4.5 + 0.5 = 5.
        return (int) (dpValue * scale + 0.5f);
    }
}
