/*
 * XXTEANative 的 JNI 实现：XXTEA（Corrected Block TEA，Wheeler 与 Needham 公开的算法），
 * 用本库固定的 128 位密钥，原地加密 / 解密 int 数组。
 * 返回 0 表示成功；数组为 null 或少于 2 个 int 时返回非 0，数组不变。
 */
#include <jni.h>
#include <stdint.h>

#define XXTEA_DELTA 0x9e3779b9u

static const uint32_t XXTEA_KEY[4] = {
	0x5067a1c3u, 0x2e8d4b91u, 0xc4f30a57u, 0x71b96de2u
};

static uint32_t xxtea_mx(uint32_t sum, uint32_t y, uint32_t z, uint32_t p, uint32_t e)
{
	return (((z >> 5) ^ (y << 2)) + ((y >> 3) ^ (z << 4)))
		^ ((sum ^ y) + (XXTEA_KEY[(p & 3) ^ e] ^ z));
}

static void xxtea_encode(uint32_t *v, uint32_t n)
{
	uint32_t rounds = 6 + 52 / n;
	uint32_t sum = 0;
	uint32_t z = v[n - 1];
	uint32_t y, p, e;

	while (rounds-- > 0) {
		sum += XXTEA_DELTA;
		e = (sum >> 2) & 3;
		for (p = 0; p < n - 1; p++) {
			y = v[p + 1];
			v[p] += xxtea_mx(sum, y, z, p, e);
			z = v[p];
		}
		y = v[0];
		v[n - 1] += xxtea_mx(sum, y, z, p, e);
		z = v[n - 1];
	}
}

static void xxtea_decode(uint32_t *v, uint32_t n)
{
	uint32_t rounds = 6 + 52 / n;
	uint32_t sum = rounds * XXTEA_DELTA;
	uint32_t y = v[0];
	uint32_t z, p, e;

	while (rounds-- > 0) {
		e = (sum >> 2) & 3;
		for (p = n - 1; p > 0; p--) {
			z = v[p - 1];
			v[p] -= xxtea_mx(sum, y, z, p, e);
			y = v[p];
		}
		z = v[n - 1];
		v[0] -= xxtea_mx(sum, y, z, p, e);
		y = v[0];
		sum -= XXTEA_DELTA;
	}
}

static jint xxtea_run(JNIEnv *env, jintArray code, int encode)
{
	jsize n;
	jint *v;

	if (code == NULL) {
		return -1;
	}
	n = (*env)->GetArrayLength(env, code);
	if (n < 2) {
		return -1;
	}
	v = (*env)->GetIntArrayElements(env, code, NULL);
	if (v == NULL) {
		return -2;
	}
	if (encode) {
		xxtea_encode((uint32_t *) v, (uint32_t) n);
	} else {
		xxtea_decode((uint32_t *) v, (uint32_t) n);
	}
	(*env)->ReleaseIntArrayElements(env, code, v, 0);
	return 0;
}

JNIEXPORT jint JNICALL Java_com_pelneren_base_crypt_XXTEANative_encode(JNIEnv *env, jclass clazz, jintArray code)
{
	(void) clazz;
	return xxtea_run(env, code, 1);
}

JNIEXPORT jint JNICALL Java_com_pelneren_base_crypt_XXTEANative_decode(JNIEnv *env, jclass clazz, jintArray code)
{
	(void) clazz;
	return xxtea_run(env, code, 0);
}
