/*
 * Stand-in for jlibvlc, the JNI bridge that org.galbetec.ihm.mediaplayer.WVLC.JLibVLC loads.
 * It keeps the calls of libvlc 0.8.6's VLC_* API that JLibVLC declares and hands each one over to
 * the libvlc 3 API (a media list, a media list player and a media player per instance). libvlc is
 * opened by VLC_LoadLibrary from the path the program gives ([VLC3] LibPath/LibName), so only the
 * headers of Debian's libvlc-dev are needed to build it. Times and lengths are in seconds.
 */
#include <jni.h>
#include <dlfcn.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <vlc/vlc.h>

#define VLC_SUCCESS 0
#define VLC_EGENERIC (-666)
#define VLC_ENOOBJ (-20)
#define VLC_ENOVAR (-30)

/* 0.8.6 playlist flags, as in VLCWrapper */
#define PLAYLIST_REPLACE 0x0002
#define PLAYLIST_GO 0x0008

/* the libvlc 3 functions used, looked up in the library VLC_LoadLibrary opens */
#define FUNCS(X) X(libvlc_new) X(libvlc_release) X(libvlc_errmsg) \
	X(libvlc_media_new_location) X(libvlc_media_new_path) X(libvlc_media_add_option) \
	X(libvlc_media_release) X(libvlc_media_list_new) X(libvlc_media_list_release) \
	X(libvlc_media_list_lock) X(libvlc_media_list_unlock) X(libvlc_media_list_add_media) \
	X(libvlc_media_list_insert_media) X(libvlc_media_list_remove_index) \
	X(libvlc_media_list_count) X(libvlc_media_list_index_of_item) \
	X(libvlc_media_player_new) X(libvlc_media_player_release) X(libvlc_media_player_get_media) \
	X(libvlc_media_player_get_state) X(libvlc_media_player_set_xwindow) \
	X(libvlc_media_player_get_xwindow) X(libvlc_media_player_get_time) \
	X(libvlc_media_player_get_length) X(libvlc_media_player_set_position) \
	X(libvlc_media_list_player_new) X(libvlc_media_list_player_release) \
	X(libvlc_media_list_player_set_media_list) X(libvlc_media_list_player_set_media_player) \
	X(libvlc_media_list_player_set_playback_mode) X(libvlc_media_list_player_play) \
	X(libvlc_media_list_player_pause) X(libvlc_media_list_player_stop) \
	X(libvlc_media_list_player_next) X(libvlc_media_list_player_previous) \
	X(libvlc_media_list_player_play_item_at_index) X(libvlc_audio_get_volume) \
	X(libvlc_audio_set_volume) X(libvlc_audio_toggle_mute) X(libvlc_toggle_fullscreen)

#define DECLARE(f) static __typeof__(f) *p_##f;
FUNCS(DECLARE)

#define MAX_INSTANCES 16

typedef struct {
	int used;
	libvlc_instance_t *vlc;
	libvlc_media_list_t *list;
	libvlc_media_player_t *mp;
	libvlc_media_list_player_t *lp;
	int width, height;
	libvlc_time_t length; /* the last length known, kept for an item that has ended */
} instance_t;

static void *libvlc = NULL;
static instance_t instances[MAX_INSTANCES];
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

/* hotkeys reachable through conf::<key> and key-pressed */
static const char *keys[] = { "key-fullscreen", "key-play-pause", "key-stop", "key-next", "key-prev" };
#define NKEYS (int)(sizeof(keys) / sizeof(keys[0]))

#define JNI(name) JNIEXPORT jint JNICALL Java_org_galbetec_ihm_mediaplayer_WVLC_JLibVLC_VLC_1##name

static instance_t *get(jint id)
{
	if (id < 0 || id >= MAX_INSTANCES || !instances[id].used || instances[id].mp == NULL)
		return NULL;
	return &instances[id];
}

JNI(LoadLibrary)(JNIEnv *env, jclass cls, jstring jpath)
{
	if (libvlc != NULL) return VLC_SUCCESS;
	const char *path = (*env)->GetStringUTFChars(env, jpath, NULL);
	void *h = dlopen(path, RTLD_NOW | RTLD_GLOBAL);
	(*env)->ReleaseStringUTFChars(env, jpath, path);
	if (h == NULL) {
		fprintf(stderr, "jlibvlc: %s\n", dlerror());
		return VLC_EGENERIC;
	}
#define LOAD(f) if ((p_##f = (__typeof__(f) *) dlsym(h, #f)) == NULL) { \
		fprintf(stderr, "jlibvlc: no %s in libvlc\n", #f); dlclose(h); return VLC_EGENERIC; }
	FUNCS(LOAD)
	libvlc = h;
	return VLC_SUCCESS;
}

JNI(Create)(JNIEnv *env, jclass cls)
{
	int id = VLC_ENOOBJ;
	if (libvlc == NULL) return id;
	pthread_mutex_lock(&lock);
	for (int i = 0; i < MAX_INSTANCES; i++) {
		if (!instances[i].used) {
			memset(&instances[i], 0, sizeof(instance_t));
			instances[i].used = 1;
			id = i;
			break;
		}
	}
	pthread_mutex_unlock(&lock);
	return id;
}

/*
 * argv[0] is the VLC executable, which libvlc 3 does not take; null and empty options are left out.
 * --repeat plays the item again, or the stream that a playlist file lists: libvlc 3's repeat mode
 * would open the playlist file itself again and again, so it is the loop mode, the same for the
 * one item of an instance that repeats (a web TV of the player window).
 */
JNI(Init)(JNIEnv *env, jclass cls, jint id, jint argc, jobjectArray jargv)
{
	if (id < 0 || id >= MAX_INSTANCES || !instances[id].used || instances[id].vlc != NULL)
		return VLC_ENOOBJ;
	instance_t *in = &instances[id];
	int n = jargv == NULL ? 0 : (*env)->GetArrayLength(env, jargv);
	if (argc < n) n = argc;
	char **argv = calloc(n > 0 ? n : 1, sizeof(char *));
	int count = 0;
	libvlc_playback_mode_t mode = libvlc_playback_mode_default;
	for (int i = 1; i < n; i++) {
		jstring js = (jstring) (*env)->GetObjectArrayElement(env, jargv, i);
		if (js == NULL) continue;
		const char *s = (*env)->GetStringUTFChars(env, js, NULL);
		if (*s != '\0') {
			argv[count++] = strdup(s);
			if (!strcmp(s, "--repeat") || !strcmp(s, "-R") || !strcmp(s, "--loop") || !strcmp(s, "-L"))
				mode = libvlc_playback_mode_loop;
		}
		(*env)->ReleaseStringUTFChars(env, js, s);
		(*env)->DeleteLocalRef(env, js);
	}
	in->vlc = p_libvlc_new(count, (const char *const *) argv);
	for (int i = 0; i < count; i++) free(argv[i]);
	free(argv);
	if (in->vlc == NULL) {
		const char *msg = p_libvlc_errmsg();
		fprintf(stderr, "jlibvlc: libvlc_new failed: %s\n", msg ? msg : "");
		return VLC_EGENERIC;
	}
	in->list = p_libvlc_media_list_new(in->vlc);
	in->mp = p_libvlc_media_player_new(in->vlc);
	in->lp = p_libvlc_media_list_player_new(in->vlc);
	p_libvlc_media_list_player_set_media_list(in->lp, in->list);
	p_libvlc_media_list_player_set_media_player(in->lp, in->mp);
	p_libvlc_media_list_player_set_playback_mode(in->lp, mode);
	return VLC_SUCCESS;
}

/*
 * The MRL and options come through StringUtil.getUTFString: each char holds one byte of the
 * UTF-8 text, narrowed back here. The result is to be freed.
 */
static char *narrow(JNIEnv *env, jstring js)
{
	jsize n = (*env)->GetStringLength(env, js);
	jchar *chars = malloc((n + 1) * sizeof(jchar));
	char *s = malloc(n + 1);
	(*env)->GetStringRegion(env, js, 0, n, chars);
	for (jsize i = 0; i < n; i++) s[i] = (char) (chars[i] & 0xFF);
	s[n] = '\0';
	free(chars);
	return s;
}

/* pos is an index in the playlist, or any value outside it (0.8.6's PLAYLIST_END) to append */
JNI(AddTarget)(JNIEnv *env, jclass cls, jint id, jstring jmrl, jobjectArray jopts,
		jint nopts, jint mode, jint pos)
{
	instance_t *in = get(id);
	if (in == NULL || jmrl == NULL) return VLC_ENOOBJ;
	char *mrl = narrow(env, jmrl);
	libvlc_media_t *m = strstr(mrl, "://") != NULL
		? p_libvlc_media_new_location(in->vlc, mrl) : p_libvlc_media_new_path(in->vlc, mrl);
	free(mrl);
	if (m == NULL) return VLC_EGENERIC;
	int n = jopts == NULL ? 0 : (*env)->GetArrayLength(env, jopts);
	if (nopts < n) n = nopts;
	for (int i = 0; i < n; i++) {
		jstring js = (jstring) (*env)->GetObjectArrayElement(env, jopts, i);
		if (js == NULL) continue;
		char *s = narrow(env, js);
		p_libvlc_media_add_option(m, s);
		free(s);
		(*env)->DeleteLocalRef(env, js);
	}
	p_libvlc_media_list_lock(in->list);
	if (mode & PLAYLIST_REPLACE)
		while (p_libvlc_media_list_count(in->list) > 0) p_libvlc_media_list_remove_index(in->list, 0);
	int count = p_libvlc_media_list_count(in->list);
	int index = (pos >= 0 && pos < count) ? pos : count;
	int err = index < count ? p_libvlc_media_list_insert_media(in->list, m, index)
		: p_libvlc_media_list_add_media(in->list, m);
	p_libvlc_media_list_unlock(in->list);
	p_libvlc_media_release(m);
	in->length = 0;
	if (err != 0) return VLC_EGENERIC;
	if (mode & PLAYLIST_GO) p_libvlc_media_list_player_play_item_at_index(in->lp, index);
	return VLC_SUCCESS;
}

/*
 * as 0.8.6: true from the start of an item until it pauses or stops; an item that has ended still
 * plays, its time held at its length, until the next play, stop or item
 */
JNI(IsPlaying)(JNIEnv *env, jclass cls, jint id)
{
	instance_t *in = get(id);
	if (in == NULL) return 0;
	libvlc_state_t s = p_libvlc_media_player_get_state(in->mp);
	return s == libvlc_Opening || s == libvlc_Buffering || s == libvlc_Playing || s == libvlc_Ended;
}

/* index of the player's item in the playlist, -1 when it is not there (e.g. after a clear) */
static int current_index(instance_t *in)
{
	libvlc_media_t *m = p_libvlc_media_player_get_media(in->mp);
	if (m == NULL) return -1;
	p_libvlc_media_list_lock(in->list);
	int index = p_libvlc_media_list_index_of_item(in->list, m);
	p_libvlc_media_list_unlock(in->list);
	p_libvlc_media_release(m);
	return index;
}

JNI(Play)(JNIEnv *env, jclass cls, jint id)
{
	instance_t *in = get(id);
	if (in == NULL) return VLC_ENOOBJ;
	if (current_index(in) >= 0) {
		p_libvlc_media_list_player_play(in->lp);
		return VLC_SUCCESS;
	}
	p_libvlc_media_list_lock(in->list);
	int count = p_libvlc_media_list_count(in->list);
	p_libvlc_media_list_unlock(in->list);
	if (count == 0) return VLC_EGENERIC;
	return p_libvlc_media_list_player_play_item_at_index(in->lp, 0) == 0 ? VLC_SUCCESS : VLC_EGENERIC;
}

JNI(Stop)(JNIEnv *env, jclass cls, jint id)
{
	instance_t *in = get(id);
	if (in == NULL) return VLC_ENOOBJ;
	p_libvlc_media_list_player_stop(in->lp);
	return VLC_SUCCESS;
}

JNI(Pause)(JNIEnv *env, jclass cls, jint id)
{
	instance_t *in = get(id);
	if (in == NULL) return VLC_ENOOBJ;
	p_libvlc_media_list_player_pause(in->lp);
	return VLC_SUCCESS;
}

JNI(PlaylistClear)(JNIEnv *env, jclass cls, jint id)
{
	instance_t *in = get(id);
	if (in == NULL) return VLC_ENOOBJ;
	p_libvlc_media_list_lock(in->list);
	while (p_libvlc_media_list_count(in->list) > 0) p_libvlc_media_list_remove_index(in->list, 0);
	p_libvlc_media_list_unlock(in->list);
	return VLC_SUCCESS;
}

JNI(PlaylistNext)(JNIEnv *env, jclass cls, jint id)
{
	instance_t *in = get(id);
	if (in == NULL) return VLC_ENOOBJ;
	return p_libvlc_media_list_player_next(in->lp) == 0 ? VLC_SUCCESS : VLC_EGENERIC;
}

JNI(PlaylistPrev)(JNIEnv *env, jclass cls, jint id)
{
	instance_t *in = get(id);
	if (in == NULL) return VLC_ENOOBJ;
	return p_libvlc_media_list_player_previous(in->lp) == 0 ? VLC_SUCCESS : VLC_EGENERIC;
}

JNI(PlaylistNumberOfItems)(JNIEnv *env, jclass cls, jint id)
{
	instance_t *in = get(id);
	if (in == NULL) return VLC_ENOOBJ;
	p_libvlc_media_list_lock(in->list);
	int count = p_libvlc_media_list_count(in->list);
	p_libvlc_media_list_unlock(in->list);
	return count;
}

JNI(PlaylistIndex)(JNIEnv *env, jclass cls, jint id)
{
	instance_t *in = get(id);
	if (in == NULL) return VLC_ENOOBJ;
	return current_index(in);
}

JNI(VolumeGet)(JNIEnv *env, jclass cls, jint id)
{
	instance_t *in = get(id);
	if (in == NULL) return VLC_ENOOBJ;
	return p_libvlc_audio_get_volume(in->mp);
}

JNI(VolumeSet)(JNIEnv *env, jclass cls, jint id, jint volume)
{
	instance_t *in = get(id);
	if (in == NULL) return VLC_ENOOBJ;
	return p_libvlc_audio_set_volume(in->mp, volume) == 0 ? VLC_SUCCESS : VLC_EGENERIC;
}

JNI(VolumeMute)(JNIEnv *env, jclass cls, jint id)
{
	instance_t *in = get(id);
	if (in == NULL) return VLC_ENOOBJ;
	p_libvlc_audio_toggle_mute(in->mp);
	return VLC_SUCCESS;
}

JNI(PositionSet)(JNIEnv *env, jclass cls, jint id, jfloat pos)
{
	instance_t *in = get(id);
	if (in == NULL) return VLC_ENOOBJ;
	p_libvlc_media_player_set_position(in->mp, pos);
	return VLC_SUCCESS;
}

static libvlc_time_t length_of(instance_t *in)
{
	libvlc_time_t t = p_libvlc_media_player_get_length(in->mp);
	if (t > 0) in->length = t;
	else if (p_libvlc_media_player_get_state(in->mp) == libvlc_Ended) t = in->length;
	return t;
}

JNI(TimeGet)(JNIEnv *env, jclass cls, jint id)
{
	instance_t *in = get(id);
	if (in == NULL) return VLC_ENOOBJ;
	libvlc_time_t t = p_libvlc_media_player_get_state(in->mp) == libvlc_Ended
		? length_of(in) : p_libvlc_media_player_get_time(in->mp);
	return t < 0 ? 0 : (jint) (t / 1000);
}

JNI(LengthGet)(JNIEnv *env, jclass cls, jint id)
{
	instance_t *in = get(id);
	if (in == NULL) return VLC_ENOOBJ;
	libvlc_time_t t = length_of(in);
	return t < 0 ? 0 : (jint) (t / 1000);
}

/* stops and frees the libvlc objects of an instance; its id is free afterwards */
JNI(CleanUp)(JNIEnv *env, jclass cls, jint id)
{
	if (id < 0 || id >= MAX_INSTANCES) return VLC_ENOOBJ;
	pthread_mutex_lock(&lock);
	instance_t in = instances[id];
	memset(&instances[id], 0, sizeof(instance_t));
	pthread_mutex_unlock(&lock);
	if (in.lp != NULL) {
		p_libvlc_media_list_player_stop(in.lp);
		p_libvlc_media_list_player_release(in.lp);
	}
	if (in.mp != NULL) p_libvlc_media_player_release(in.mp);
	if (in.list != NULL) p_libvlc_media_list_release(in.list);
	if (in.vlc != NULL) p_libvlc_release(in.vlc);
	return VLC_SUCCESS;
}

JNI(Destroy)(JNIEnv *env, jclass cls, jint id)
{
	return Java_org_galbetec_ihm_mediaplayer_WVLC_JLibVLC_VLC_1CleanUp(env, cls, id);
}

/* drawable (the X window VLC draws into), conf::width, conf::height, key-pressed */
JNI(VariableSet)(JNIEnv *env, jclass cls, jint id, jstring jname, jint value)
{
	instance_t *in = get(id);
	if (in == NULL) return VLC_ENOOBJ;
	const char *name = (*env)->GetStringUTFChars(env, jname, NULL);
	int err = VLC_SUCCESS;
	if (!strcmp(name, "drawable")) p_libvlc_media_player_set_xwindow(in->mp, (uint32_t) value);
	else if (!strcmp(name, "conf::width")) in->width = value;
	else if (!strcmp(name, "conf::height")) in->height = value;
	else if (!strcmp(name, "key-pressed") && value >= 1 && value <= NKEYS) {
		switch (value - 1) {
		case 0: p_libvlc_toggle_fullscreen(in->mp); break;
		case 1: p_libvlc_media_list_player_pause(in->lp); break;
		case 2: p_libvlc_media_list_player_stop(in->lp); break;
		case 3: p_libvlc_media_list_player_next(in->lp); break;
		case 4: p_libvlc_media_list_player_previous(in->lp); break;
		}
	} else err = VLC_ENOVAR;
	(*env)->ReleaseStringUTFChars(env, jname, name);
	return err;
}

JNI(VariableGet)(JNIEnv *env, jclass cls, jint id, jstring jname)
{
	instance_t *in = get(id);
	if (in == NULL) return VLC_ENOOBJ;
	const char *name = (*env)->GetStringUTFChars(env, jname, NULL);
	int value = VLC_ENOVAR;
	if (!strcmp(name, "drawable")) value = (int) p_libvlc_media_player_get_xwindow(in->mp);
	else if (!strcmp(name, "conf::width")) value = in->width;
	else if (!strcmp(name, "conf::height")) value = in->height;
	else if (!strncmp(name, "conf::", 6))
		for (int i = 0; i < NKEYS; i++)
			if (!strcmp(name + 6, keys[i])) value = i + 1;
	(*env)->ReleaseStringUTFChars(env, jname, name);
	return value;
}

/* libvlc 3 has no string variable of the player that the program sets */
JNI(VariableSetString)(JNIEnv *env, jclass cls, jint id, jstring jname, jstring jvalue)
{
	return get(id) == NULL ? VLC_ENOOBJ : VLC_ENOVAR;
}
