LOCAL_PATH := $(call my-dir)
include $(CLEAR_VARS)
LOCAL_MODULE    := gl20jni
LOCAL_SRC_FILES := gl20jni.c
LOCAL_LDLIBS    := -lGLESv2
include $(BUILD_SHARED_LIBRARY)
