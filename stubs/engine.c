/*
 * Stand-in for the native game engine, which is not part of this Java layer. It holds only what
 * ImageManager calls: nCreateImageFile writes the width x height ARGB pixels to the given path as
 * a binary PAM image (TUPLTYPE RGB_ALPHA).
 */
#include <jni.h>
#include <stdio.h>

JNIEXPORT void JNICALL Java_com_jalbevel_fluffydiver_ImageManager_nCreateImageFile(
		JNIEnv *env, jclass cls, jstring path, jint width, jint height, jintArray colors)
{
	const char *file = (*env)->GetStringUTFChars(env, path, NULL);
	FILE *out = fopen(file, "wb");
	(*env)->ReleaseStringUTFChars(env, path, file);
	if (out == NULL)
		return;

	jint *pixels = (*env)->GetIntArrayElements(env, colors, NULL);
	fprintf(out, "P7\nWIDTH %d\nHEIGHT %d\nDEPTH 4\nMAXVAL 255\nTUPLTYPE RGB_ALPHA\nENDHDR\n", width, height);
	for (jint i = 0; i < width * height; i++) {
		unsigned int argb = (unsigned int)pixels[i];
		fputc((argb >> 16) & 0xff, out);
		fputc((argb >> 8) & 0xff, out);
		fputc(argb & 0xff, out);
		fputc(argb >> 24, out);
	}
	(*env)->ReleaseIntArrayElements(env, colors, pixels, JNI_ABORT);
	fclose(out);
}
