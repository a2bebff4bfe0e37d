/*
 * The native part of EraserActivity: the flood fill of auto erase and the marker-based watershed
 * of the extractor. Pixels are ARGB ints, row by row.
 */
#include <jni.h>
#include <stdlib.h>

#define KEEP_MARK ((jint) 0xFF0000FF)
#define REMOVE_MARK ((jint) 0xFFFF0000)
#define KEEP 1
#define REMOVE 2

/* The largest difference of red, green and blue between two pixels. */
static int colourDifference(jint a, jint b) {
	int largest = 0;
	for (int shift = 0; shift < 24; shift += 8) {
		int d = abs(((a >> shift) & 0xFF) - ((b >> shift) & 0xFF));
		if (d > largest) {
			largest = d;
		}
	}
	return largest;
}

/* The k-th (0..3) 4-connected neighbour of pixel i, or -1 outside the image. */
static int neighbour(int i, int k, int width, int height) {
	int x = i % width;
	int y = i / width;
	switch (k) {
	case 0: return x > 0 ? i - 1 : -1;
	case 1: return x < width - 1 ? i + 1 : -1;
	case 2: return y > 0 ? i - width : -1;
	default: return y < height - 1 ? i + width : -1;
	}
}

/*
 * From the seed, the 4-connected pixels that are not transparent and whose red, green and blue each
 * lie within the activity's autoThreshold of the seed's become transparent.
 */
JNIEXPORT void JNICALL Java_com_ixdator_android_eraser_EraserActivity_nativeFloodFill(JNIEnv *env,
		jobject activity, jintArray pixelArray, jint width, jint height, jint seedX, jint seedY) {
	jfieldID thresholdField = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, activity), "autoThreshold", "D");
	double threshold = (*env)->GetDoubleField(env, activity, thresholdField);
	jint *pixels = (*env)->GetIntArrayElements(env, pixelArray, NULL);
	int *stack = malloc(sizeof(int) * width * height);
	int top = 0;
	int seedIndex = seedY * width + seedX;
	jint seed = pixels[seedIndex];
	/* A pixel turns transparent when it is pushed, so none is pushed twice. */
	if (((seed >> 24) & 0xFF) != 0) {
		pixels[seedIndex] = 0;
		stack[top++] = seedIndex;
	}
	while (top > 0) {
		int i = stack[--top];
		for (int k = 0; k < 4; k++) {
			int n = neighbour(i, k, width, height);
			if (n >= 0 && ((pixels[n] >> 24) & 0xFF) != 0 && colourDifference(pixels[n], seed) <= threshold) {
				pixels[n] = 0;
				stack[top++] = n;
			}
		}
	}
	free(stack);
	(*env)->ReleaseIntArrayElements(env, pixelArray, pixels, 0);
}

/*
 * Marker-based watershed by priority flood: the regions grow from the keep and remove marks, the
 * most alike neighbours first, and each pixel takes the label that reaches it first. Pixels
 * labelled remove become transparent. Without a keep and a remove mark, nothing changes.
 */
JNIEXPORT jboolean JNICALL Java_com_ixdator_android_eraser_EraserActivity_nativeWaterShed(JNIEnv *env,
		jobject activity, jintArray pixelArray, jintArray markArray, jint width, jint height) {
	int count = width * height;
	unsigned char *labels = calloc(count, 1);
	int *next = malloc(sizeof(int) * count);
	/* One FIFO queue per colour difference 0..255, linked through next. */
	int head[256];
	int tail[256];
	for (int p = 0; p < 256; p++) {
		head[p] = tail[p] = -1;
	}
	int hasKeep = 0;
	int hasRemove = 0;
	jint *marks = (*env)->GetIntArrayElements(env, markArray, NULL);
	for (int i = 0; i < count; i++) {
		if (marks[i] == KEEP_MARK || marks[i] == REMOVE_MARK) {
			labels[i] = marks[i] == KEEP_MARK ? KEEP : REMOVE;
			hasKeep |= labels[i] == KEEP;
			hasRemove |= labels[i] == REMOVE;
			next[i] = -1;
			if (tail[0] < 0) head[0] = i; else next[tail[0]] = i;
			tail[0] = i;
		}
	}
	(*env)->ReleaseIntArrayElements(env, markArray, marks, JNI_ABORT);
	if (!hasKeep || !hasRemove) {
		free(labels);
		free(next);
		return JNI_FALSE;
	}
	jint *pixels = (*env)->GetIntArrayElements(env, pixelArray, NULL);
	int level = 0;
	while (level < 256) {
		int i = head[level];
		if (i < 0) {
			level++;
			continue;
		}
		head[level] = next[i];
		if (head[level] < 0) {
			tail[level] = -1;
		}
		for (int k = 0; k < 4; k++) {
			int n = neighbour(i, k, width, height);
			if (n >= 0 && labels[n] == 0) {
				int p = colourDifference(pixels[i], pixels[n]);
				labels[n] = labels[i];
				next[n] = -1;
				if (tail[p] < 0) head[p] = n; else next[tail[p]] = n;
				tail[p] = n;
				if (p < level) {
					level = p;
				}
			}
		}
	}
	for (int i = 0; i < count; i++) {
		if (labels[i] == REMOVE) {
			pixels[i] = 0;
		}
	}
	(*env)->ReleaseIntArrayElements(env, pixelArray, pixels, 0);
	free(labels);
	free(next);
	return JNI_TRUE;
}
