// Native half of valrarix._engine20.GL20JNI: the int-offset forms of glVertexAttribPointer and
// glDrawElements, which GLES20 lacks below SDK 9. Built with the NDK (Android.mk), not by Maven.
#include <jni.h>
#include <stdint.h>
#include <GLES2/gl2.h>

JNIEXPORT void JNICALL
Java_valrarix__1engine20_GL20JNI_glVertexAttribPointer(JNIEnv *env, jobject obj,
		jint index, jint size, jint type, jboolean normalized, jint stride, jint offset)
{
	glVertexAttribPointer(index, size, type, normalized, stride, (const void *)(intptr_t)offset);
}

JNIEXPORT void JNICALL
Java_valrarix__1engine20_GL20JNI_glDrawElements(JNIEnv *env, jobject obj,
		jint mode, jint count, jint type, jint offset)
{
	glDrawElements(mode, count, type, (const void *)(intptr_t)offset);
}
