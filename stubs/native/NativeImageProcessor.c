/* Stands in for the native part of the Zomato photo-filter library (libNativeImageProcessor),
 * which no registry serves: the pixel loops behind com.zomato...NativeImageProcessor. Pixels are
 * ARGB ints; each call works in place and returns the same array. */
#include <jni.h>

static int clamp(int v) { return v < 0 ? 0 : v > 255 ? 255 : v; }

typedef void (*pixel_op)(int *r, int *g, int *b, const float *args);

static jintArray each_pixel(JNIEnv *env, jintArray pixels, pixel_op op, const float *args) {
    jsize n = (*env)->GetArrayLength(env, pixels);
    jint *p = (*env)->GetIntArrayElements(env, pixels, NULL);
    for (jsize i = 0; i < n; i++) {
        unsigned int c = (unsigned int) p[i];
        int r = (c >> 16) & 255, g = (c >> 8) & 255, b = c & 255;
        op(&r, &g, &b, args);
        p[i] = (jint) ((c & 0xff000000u) | ((unsigned) clamp(r) << 16) | ((unsigned) clamp(g) << 8) | (unsigned) clamp(b));
    }
    (*env)->ReleaseIntArrayElements(env, pixels, p, 0);
    return pixels;
}

static void brightness(int *r, int *g, int *b, const float *a) { *r += (int) a[0]; *g += (int) a[0]; *b += (int) a[0]; }

static void contrast(int *r, int *g, int *b, const float *a) {
    *r = (int) ((*r - 128) * a[0] + 128.5f); *g = (int) ((*g - 128) * a[0] + 128.5f); *b = (int) ((*b - 128) * a[0] + 128.5f);
}

static void saturation(int *r, int *g, int *b, const float *a) {
    float grey = 0.299f * *r + 0.587f * *g + 0.114f * *b;
    *r = (int) (grey + (*r - grey) * a[0] + 0.5f); *g = (int) (grey + (*g - grey) * a[0] + 0.5f); *b = (int) (grey + (*b - grey) * a[0] + 0.5f);
}

static void overlay(int *r, int *g, int *b, const float *a) {
    /* a[0] depth 0..255, a[1..3] colour factors 0..1: mixes the channel towards full by depth x factor. */
    *r = (int) (*r + (255 - *r) * a[0] / 255.0f * a[1] + 0.5f);
    *g = (int) (*g + (255 - *g) * a[0] / 255.0f * a[2] + 0.5f);
    *b = (int) (*b + (255 - *b) * a[0] / 255.0f * a[3] + 0.5f);
}

JNIEXPORT jintArray JNICALL Java_com_zomato_photofilters_imageprocessors_NativeImageProcessor_doBrightness(JNIEnv *env, jclass c, jintArray px, jint value, jint w, jint h) {
    float a[1] = {(float) value};
    return each_pixel(env, px, brightness, a);
}

JNIEXPORT jintArray JNICALL Java_com_zomato_photofilters_imageprocessors_NativeImageProcessor_doContrast(JNIEnv *env, jclass c, jintArray px, jfloat value, jint w, jint h) {
    float a[1] = {value};
    return each_pixel(env, px, contrast, a);
}

JNIEXPORT jintArray JNICALL Java_com_zomato_photofilters_imageprocessors_NativeImageProcessor_doSaturation(JNIEnv *env, jclass c, jintArray px, jfloat value, jint w, jint h) {
    float a[1] = {value};
    return each_pixel(env, px, saturation, a);
}

JNIEXPORT jintArray JNICALL Java_com_zomato_photofilters_imageprocessors_NativeImageProcessor_doColorOverlay(JNIEnv *env, jclass c, jintArray px, jint depth, jfloat red, jfloat green, jfloat blue, jint w, jint h) {
    float a[4] = {(float) depth, red, green, blue};
    return each_pixel(env, px, overlay, a);
}
