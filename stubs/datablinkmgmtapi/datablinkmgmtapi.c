/*
 * STAND-IN for the native token-management library "datablinkmgmtapi", which cannot be had here.
 * It is written from the Java callers (RalroniaMgmtAPIImpl and SafeCOREAPIImpl, through the JNA
 * interface com.ralronia.mgmtapi.access.RalroniaMgmtAPIDLL) and is not the vendor's library: it
 * does the token engine's work (OTP checks, token state, device commands) with OpenSSL's libcrypto.
 * Devices, phones and HSMs themselves are not rebuilt. Every operation is written once; the second
 * export name is a one-line alias. All integers are big-endian.
 *
 * Token blob: uppercase hex of a binary record followed by a 4-byte check value (the first 4 bytes
 * of SHA-256 over the record). A simple blob is 256 hex characters (124-byte record), an extended
 * one 448 (the 124-byte simple record, card serial at 124, envelope serial at 136, zeros up to
 * 220), a card or envelope transport blob 128 (model 0, serial 1-12, secret 13-32, OTP time step
 * 33-34, OTP size 35, zeros up to 60).
 * Token record offsets:
 *   0 model | 1 serial (12, NUL padded) | 13 secret (20) | 33 status | 34 auth errors | 35 OTP size
 *   36 OTP time step (2) | 38 drift in seconds (4, signed) | 42 one-shot sync window (4)
 *   46 last accepted time step (4) | 50 expiry | 54 activation | 58 block | 62 last success auth
 *   66 last error auth (dates: 4-byte UTC seconds, 0 = not set) | 70 HSM flag
 *   71 pending challenge type (0 none, 1 card, 2 device signature, 3 challenge=response)
 *   72 pending challenge (20, NUL padded) | 92 pending challenge time (4)
 *   mobile and device tokens: 96 sign errors | 97 signature size | 98 signature time step (2)
 *     100 response size | 101 response time step (2) | 103 challenge size | 104 last success sign
 *     108 last error sign | 112 DNA length | 113 DNA (8)
 *   Card100 tokens: 96 envelope serial (12) | 108 challenge capacity (2) | 110 remaining (2)
 *
 * Key file (input of DecryptKeyFile): hex of model (1) | serial (12, NUL padded) | secret (20) |
 * OTP time step in seconds (2) | OTP size (1) | check (4 = first 4 bytes of SHA-256 of what
 * precedes), XORed with a keystream whose block i is
 * SHA-256(transportKey || additionalKey || i as 4 bytes big-endian).
 *
 * Parameters live per family in this process; a write with mem=0 also saves them, with the HSM
 * parameters, to the registry file named by DATABLINKMGMTAPI_REGISTRY (default ~/.datablinkmgmtapi).
 */
#include <ctype.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include <time.h>
#include <openssl/des.h>
#include <openssl/evp.h>
#include <openssl/hmac.h>
#include <openssl/md4.h>
#include <openssl/rand.h>
#include <openssl/sha.h>

#define ALIAS(name, target) extern __typeof__(target) name __attribute__((alias(#target)));

enum { R_MODEL = 0, R_SERIAL = 1, R_SECRET = 13, R_STATUS = 33, R_AUTHERR = 34, R_OTPSIZE = 35,
       R_OTPSTEP = 36, R_DRIFT = 38, R_WINDOW = 42, R_LASTSTEP = 46, R_EXPIRY = 50, R_ACTIVATION = 54,
       R_BLOCK = 58, R_OKAUTH = 62, R_ERRAUTH = 66, R_HSM = 70, R_CHTYPE = 71, R_CHDATA = 72,
       R_CHTIME = 92, R_SIGNERR = 96, R_SIGSIZE = 97, R_SIGSTEP = 98, R_RESPSIZE = 100,
       R_RESPSTEP = 101, R_CHALSIZE = 103, R_OKSIGN = 104, R_ERRSIGN = 108, R_DNALEN = 112,
       R_DNA = 113, R_ENVSERIAL = 96, R_CAPACITY = 108, R_REMAINING = 110, REC = 124, EXT = 220,
       TRANSPORT = 60 };
enum { INACTIVE = 0, ACTIVE = 1, BLOCK_MANUAL = 2, BLOCK_AUTO = 3, EXPIRED = 4 };
enum { CH_NONE = 0, CH_CARD = 1, CH_SIGN = 2, CH_RESPONSE = 3 };
enum { F_CARD100, F_CARD200, F_MOBILE200, F_DESK110, F_MOBILE100, F_MOBILE50, F_DEVICE200, NFAM };

static const char *fam_name[NFAM] = { "Card100", "Card200", "Mobile200", "Desk110", "Mobile100", "Mobile50", "Device200" };
static const int fam_size[NFAM] = { 10, 10, 19, 15, 10, 10, 19 };
static unsigned char cur[NFAM][19], saved[NFAM][19];
static int saved_mask, loaded;

static struct hsm { int set, slot; char path[256], key[100], pw[100]; } hsm_cur, hsm_saved;
static int hsm_enabled;

/* HSM parameters without a key name are as good as missing. */
static int hsm_ready(void) { return hsm_cur.set && hsm_cur.key[0]; }

typedef struct { unsigned char b[EXT]; int len, wrapped; } tok;

/* ---------- bytes, hex, hashes ---------- */

static uint32_t g32(const unsigned char *p) { return (uint32_t)p[0] << 24 | p[1] << 16 | p[2] << 8 | p[3]; }
static int g16(const unsigned char *p) { return p[0] << 8 | p[1]; }
static void p32(unsigned char *p, uint32_t v) { p[0] = v >> 24; p[1] = v >> 16; p[2] = v >> 8; p[3] = v; }
static void p16(unsigned char *p, int v) { p[0] = v >> 8; p[1] = v; }

static int unhex(const char *s, size_t n, unsigned char *out)
{
    for (size_t i = 0; i < n; i += 2) {
        if (!isxdigit((unsigned char)s[i]) || !isxdigit((unsigned char)s[i + 1]))
            return -1;
        char two[3] = { s[i], s[i + 1], 0 };
        out[i / 2] = (unsigned char)strtol(two, NULL, 16);
    }
    return 0;
}

static void tohex(const unsigned char *in, size_t n, char *out)
{
    for (size_t i = 0; i < n; i++)
        sprintf(out + 2 * i, "%02X", in[i]);
}

static void check_value(const unsigned char *data, size_t n, unsigned char *out4)
{
    unsigned char h[32];
    SHA256(data, n, h);
    memcpy(out4, h, 4);
}

/* XORs buf with the keystream whose block i is SHA-256(prefix || i). */
static void xor_stream(const unsigned char *prefix, size_t plen, unsigned char *buf, size_t n)
{
    unsigned char in[plen + 4], blk[32];
    memcpy(in, prefix, plen);
    for (size_t i = 0; i < n; i++) {
        if (i % 32 == 0) {
            p32(in + plen, (uint32_t)(i / 32));
            SHA256(in, plen + 4, blk);
        }
        buf[i] ^= blk[i % 32];
    }
}

/* n decimal digits of the dynamic truncation (RFC 4226) of HMAC-SHA1(key, msg). */
static void hmac_digits(const unsigned char *key, int klen, const unsigned char *msg, size_t mlen, int n, char *out)
{
    unsigned char h[20];
    unsigned int hl;
    HMAC(EVP_sha1(), key, klen, msg, mlen, h, &hl);
    int o = h[19] & 15;
    uint64_t v = (uint64_t)(h[o] & 0x7f) << 24 | h[o + 1] << 16 | h[o + 2] << 8 | h[o + 3], m = 1;
    for (int i = 0; i < n; i++)
        m *= 10;
    sprintf(out, "%0*llu", n, (unsigned long long)(v % m));
}

static void random_digits(char *out, int n)
{
    unsigned char r[20];
    RAND_bytes(r, n);
    for (int i = 0; i < n; i++)
        out[i] = '0' + r[i] % 10;
}

/* ---------- parameters and registry ---------- */

static const char *registry_path(char *buf, size_t n)
{
    const char *p = getenv("DATABLINKMGMTAPI_REGISTRY");
    if (p && *p)
        return p;
    snprintf(buf, n, "%s/.datablinkmgmtapi", getenv("HOME") ? getenv("HOME") : ".");
    return buf;
}

static void ensure_loaded(void)
{
    static const unsigned char card100[10] = { 3, 0, 0, 0, 4, 0, 3, 3, 0, 0 };
    static const unsigned char otp10[10] = { 3, 0, 0, 2, 0x58, 0, 0, 0, 0, 0 };
    static const unsigned char mobile[19] = { 3, 0, 0, 2, 0x58, 0, 0, 4, 0xB0, 0, 0, 0, 0, 0, 0, 0, 0, 2, 0x58 };
    if (loaded)
        return;
    loaded = 1;
    for (int f = 0; f < NFAM; f++)
        memcpy(cur[f], fam_size[f] == 10 ? (f == F_CARD100 ? card100 : otp10) : mobile, fam_size[f]);
    char pb[512], line[1024], name[32], a[600], b[300], c[300];
    FILE *fp = fopen(registry_path(pb, sizeof pb), "r");
    while (fp && fgets(line, sizeof line, fp)) {
        int slot;
        if (sscanf(line, "HSM %d %599s %299s %299s", &slot, a, b, c) == 4) {
            memset(&hsm_saved, 0, sizeof hsm_saved);
            hsm_saved.set = 1;
            hsm_saved.slot = slot;
            unhex(a + 1, strlen(a + 1) & ~1u, (unsigned char *)hsm_saved.path);
            unhex(b + 1, strlen(b + 1) & ~1u, (unsigned char *)hsm_saved.key);
            unhex(c + 1, strlen(c + 1) & ~1u, (unsigned char *)hsm_saved.pw);
            hsm_cur = hsm_saved;
        } else if (sscanf(line, "%31s %599s", name, a) == 2) {
            for (int f = 0; f < NFAM; f++)
                if (!strcmp(name, fam_name[f]) && strlen(a) == 2u * fam_size[f] && !unhex(a, strlen(a), saved[f])) {
                    memcpy(cur[f], saved[f], fam_size[f]);
                    saved_mask |= 1 << f;
                }
        }
    }
    if (fp)
        fclose(fp);
}

static int save_registry(void)
{
    char pb[512], hex[600];
    FILE *fp = fopen(registry_path(pb, sizeof pb), "w");
    if (!fp)
        return 11;
    for (int f = 0; f < NFAM; f++)
        if (saved_mask & 1 << f) {
            tohex(saved[f], fam_size[f], hex);
            fprintf(fp, "%s %s\n", fam_name[f], hex);
        }
    if (hsm_saved.set) {
        /* each text is written as x + hex, so an empty one still takes a field */
        fprintf(fp, "HSM %d x", hsm_saved.slot);
        const char *t[3] = { hsm_saved.path, hsm_saved.key, hsm_saved.pw };
        for (int i = 0; i < 3; i++) {
            tohex((const unsigned char *)t[i], strlen(t[i]), hex);
            fprintf(fp, "%s%s", hex, i < 2 ? " x" : "\n");
        }
    }
    fclose(fp);
    return 0;
}

typedef struct { int max_errors, expires, hours, day, minutes, otp_window, sig_window, gmt, adv_window,
                 otp_size, mode, columns, letters; } parms;

static int family_of(int model)
{
    static const int fam[10] = { -1, F_CARD100, F_CARD100, F_MOBILE200, F_DEVICE200, F_CARD200, F_DESK110,
                                 F_MOBILE100, F_MOBILE50, F_DEVICE200 };
    return model >= 1 && model <= 9 ? fam[model] : -1;
}

static parms parms_of(int f)
{
    ensure_loaded();
    const unsigned char *s = cur[f];
    parms p = { s[0], 0, 0, 0, 0, 600, 600, 0, 600, 0, 0, 0, 0 };
    if (f == F_CARD100) {
        p.expires = s[1], p.hours = s[2], p.day = s[3], p.otp_size = s[4], p.mode = s[5];
        p.columns = s[6], p.letters = s[7], p.minutes = g16(s + 8);
    } else if (fam_size[f] == 10) {
        p.otp_window = p.sig_window = g32(s + 1);
        p.expires = s[5], p.hours = s[6], p.day = s[7], p.minutes = g16(s + 8);
    } else {
        p.otp_window = g32(s + 1), p.sig_window = g32(s + 5), p.gmt = (signed char)s[9];
        p.expires = s[10], p.hours = s[11], p.day = s[12], p.minutes = g16(s + 13);
        if (fam_size[f] == 19)
            p.adv_window = g32(s + 15);
    }
    return p;
}

static void read_parms(int f, unsigned char *out)
{
    ensure_loaded();
    memcpy(out, cur[f], fam_size[f]);
}

static int write_parms(int f, const unsigned char *in, int mem)
{
    ensure_loaded();
    if (f == F_CARD100 && (in[4] < 4 || in[4] > 10 || in[5] > 1 || in[6] < 1 || in[6] > 26 || in[7] < 1 || in[7] > 16))
        return 11;
    memcpy(cur[f], in, fam_size[f]);
    if (mem)
        return 0;
    memcpy(saved[f], in, fam_size[f]);
    saved_mask |= 1 << f;
    return save_registry();
}

/* ---------- token blobs ---------- */

static int is_card(const tok *t) { return t->b[R_MODEL] <= 2; }
static int is_device(const tok *t) { return t->b[R_MODEL] == 4 || t->b[R_MODEL] == 9; }
static int is_mobile(const tok *t) { return t->b[R_MODEL] == 3 || t->b[R_MODEL] == 6; }
static int has_challenge_response(const tok *t) { return t->b[R_MODEL] == 3 || is_device(t); }

static void hsm_stream(unsigned char *secret)
{
    unsigned char prefix[204];
    size_t kl = strlen(hsm_cur.key), pl = strlen(hsm_cur.pw);
    memcpy(prefix, hsm_cur.key, kl);
    memcpy(prefix + kl, hsm_cur.pw, pl);
    p32(prefix + kl + pl, (uint32_t)hsm_cur.slot);
    xor_stream(prefix, kl + pl + 4, secret, 20);
}

/* Reads a simple or extended token blob; 10 when it is not one, 9 when its secret is wrapped for
   an HSM and the HSM parameters are missing (only when the secret is needed). */
static int load(const unsigned char *blob, tok *t, int need_secret)
{
    if (!blob)
        return 10;
    size_t n = strlen((const char *)blob);
    if (n != 2 * (REC + 4) && n != 2 * (EXT + 4))
        return 10;
    unsigned char raw[EXT + 4], chk[4];
    if (unhex((const char *)blob, n, raw))
        return 10;
    check_value(raw, n / 2 - 4, chk);
    if (memcmp(chk, raw + n / 2 - 4, 4) || raw[R_MODEL] < 1 || raw[R_MODEL] > 9)
        return 10;
    memset(t->b, 0, sizeof t->b);
    memcpy(t->b, raw, n / 2 - 4);
    t->len = (int)n;
    t->wrapped = 0;
    if (t->b[R_HSM] && need_secret) {
        ensure_loaded();
        if (!hsm_ready())
            return 9;
        hsm_stream(t->b + R_SECRET);
        t->wrapped = 1;
    }
    return 0;
}

/* Writes the token back in its own form and length. */
static void store(tok *t, unsigned char *out)
{
    unsigned char raw[EXT + 4];
    int n = t->len / 2 - 4;
    memcpy(raw, t->b, n);
    if (t->wrapped)
        hsm_stream(raw + R_SECRET);
    if (n == EXT) {
        memcpy(raw + REC, raw + R_SERIAL, 12);
        memcpy(raw + REC + 12, is_card(t) ? raw + R_ENVSERIAL : (const unsigned char *)"\0\0\0\0\0\0\0\0\0\0\0\0", 12);
    }
    check_value(raw, n, raw + n);
    tohex(raw, n + 4, (char *)out);
    out[t->len] = 0;
}

static void new_token(tok *t, int model, const unsigned char *serial, const unsigned char *secret, int step, int size)
{
    memset(t, 0, sizeof *t);
    t->len = 2 * (REC + 4);
    t->b[R_MODEL] = model;
    memcpy(t->b + R_SERIAL, serial, 12);
    memcpy(t->b + R_SECRET, secret, 20);
    t->b[R_STATUS] = INACTIVE;
    t->b[R_OTPSIZE] = size;
    p16(t->b + R_OTPSTEP, step);
    if (model != 2) {
        t->b[R_SIGSIZE] = t->b[R_RESPSIZE] = t->b[R_CHALSIZE] = 8;
        p16(t->b + R_SIGSTEP, step);
        p16(t->b + R_RESPSTEP, step);
    }
}

/* HMAC key of the token: its secret, or HMAC-SHA1(secret, DNA) once a phone DNA is set. */
static int token_key(const tok *t, unsigned char *key)
{
    unsigned int kl = 20;
    if (!is_card(t) && t->b[R_DNALEN])
        HMAC(EVP_sha1(), t->b + R_SECRET, 20, t->b + R_DNA, t->b[R_DNALEN], key, &kl);
    else
        memcpy(key, t->b + R_SECRET, 20);
    return (int)kl;
}

static void digits_of(const tok *t, const unsigned char *msg, size_t mlen, int n, char *out)
{
    unsigned char key[20];
    int kl = token_key(t, key);
    hmac_digits(key, kl, msg, mlen, n, out);
}

static int otp_step(const tok *t) { return g16(t->b + R_OTPSTEP) ? g16(t->b + R_OTPSTEP) : 30; }

static void totp(const tok *t, int64_t step, char *out)
{
    unsigned char c[8];
    p32(c, (uint32_t)((uint64_t)step >> 32));
    p32(c + 4, (uint32_t)step);
    digits_of(t, c, 8, t->b[R_OTPSIZE], out);
}

static int64_t now_step(const tok *t, time_t now)
{
    return (int64_t)(now + (int32_t)g32(t->b + R_DRIFT)) / otp_step(t);
}

/* Status gate of every check: lifts an automatic block whose time has passed, expires the token. */
static int gate(tok *t, const parms *p, time_t now)
{
    unsigned char *b = t->b;
    if (b[R_STATUS] == BLOCK_AUTO) {
        long secs = (p->hours * 60L + p->minutes) * 60L;
        if (!secs && p->day)
            secs = 86400;
        if (!secs || now - (time_t)g32(b + R_BLOCK) < secs)
            return 3;
        b[R_STATUS] = ACTIVE;
        b[R_AUTHERR] = 0;
        if (!is_card(t))
            b[R_SIGNERR] = 0;
    }
    if (b[R_STATUS] == INACTIVE)
        return 2;
    if (b[R_STATUS] == BLOCK_MANUAL)
        return 3;
    if (b[R_STATUS] == EXPIRED)
        return 4;
    if (p->expires && g32(b + R_EXPIRY) && now > (time_t)g32(b + R_EXPIRY)) {
        b[R_STATUS] = EXPIRED;
        return 4;
    }
    return 0;
}

/* Counters and dates after a check; sign selects the signature counters. */
static int account(tok *t, const parms *p, int rc, int sign, time_t now)
{
    unsigned char *b = t->b;
    int errs = sign ? R_SIGNERR : R_AUTHERR;
    if (rc == 0) {
        b[errs] = 0;
        p32(b + (sign ? R_OKSIGN : R_OKAUTH), (uint32_t)now);
        return 0;
    }
    if (b[errs] < 255)
        b[errs]++;
    p32(b + (sign ? R_ERRSIGN : R_ERRAUTH), (uint32_t)now);
    if (p->max_errors && b[errs] >= p->max_errors) {
        b[R_STATUS] = BLOCK_AUTO;
        p32(b + R_BLOCK, (uint32_t)now);
    }
    return rc;
}

static void clear_challenge(tok *t)
{
    t->b[R_CHTYPE] = CH_NONE;
    memset(t->b + R_CHDATA, 0, 24);
}

static void set_challenge(tok *t, int type, const char *data, size_t n, time_t now)
{
    clear_challenge(t);
    t->b[R_CHTYPE] = type;
    memcpy(t->b + R_CHDATA, data, n);
    p32(t->b + R_CHTIME, (uint32_t)now);
}

/* Looks for the OTP among the time steps within +-window seconds: 0 and *found, 5 when it only
   matches a step already used, 1 otherwise. */
static int search_otp(const tok *t, const char *otp, long window, int64_t *found, time_t now)
{
    int64_t centre = now_step(t, now), k = window / otp_step(t), last = g32(t->b + R_LASTSTEP);
    int replay = 0;
    char code[12];
    for (int64_t d = 0; d <= k; d++)
        for (int sgn = 1; sgn >= -1; sgn -= 2) {
            int64_t s = centre + sgn * d;
            totp(t, s, code);
            if (!strcmp(code, otp)) {
                if (s > last) {
                    *found = s;
                    return 0;
                }
                replay = 1;
            }
            if (!d)
                break;
        }
    return replay ? 5 : 1;
}

/* CheckOTP and SyncCheckOTP: window < 0 uses the family's otp_window. */
static int check_otp(tok *t, const char *otp, long window, int set_drift)
{
    time_t now = time(NULL);
    parms p = parms_of(family_of(t->b[R_MODEL]));
    int rc = gate(t, &p, now);
    if (rc)
        return rc;
    if (t->b[R_MODEL] == 2 && p.mode == 0) {
        if (t->b[R_CHTYPE] != CH_CARD)
            return 8;
        char code[12];
        const char *ch = (const char *)t->b + R_CHDATA;
        digits_of(t, (const unsigned char *)ch, strnlen(ch, 20), p.otp_size, code);
        rc = account(t, &p, strcmp(code, otp) ? 1 : 0, 0, now);
        if (!rc)
            clear_challenge(t);
        return rc;
    }
    window = (window < 0 ? p.otp_window : window) + g32(t->b + R_WINDOW);
    p32(t->b + R_WINDOW, 0);
    int64_t s;
    rc = search_otp(t, otp, window, &s, now);
    if (!rc) {
        p32(t->b + R_LASTSTEP, (uint32_t)s);
        if (set_drift)
            p32(t->b + R_DRIFT, (uint32_t)(int32_t)((s - (int64_t)now / otp_step(t)) * otp_step(t)));
    }
    return account(t, &p, rc, 0, now);
}

/* Runs op on the loaded token and writes the token back whatever op returns. */
#define WITH_TOKEN(blob, need_secret, op) do { \
        tok t_, *t = &t_; \
        int rc_ = load(blob, t, need_secret); \
        if (!rc_) { \
            rc_ = (op); \
            store(t, blob); \
        } \
        return rc_; \
    } while (0)

/* ---------- version and messages ---------- */

void RalroniaMgmtAPIVersion(char *out, int size)
{
    snprintf(out, size, "datablinkmgmtapi stand-in 1.0 (written from the Java callers)");
}
ALIAS(BRTVersaoSafeCORE, RalroniaMgmtAPIVersion)
ALIAS(BRTSafeCOREVersion, RalroniaMgmtAPIVersion)

static const struct { int code; const char *text[3]; } messages[] = {
    { 0, { "Operacao realizada com sucesso", "Operation completed successfully", "Operacion realizada con exito" } },
    { 1, { "OTP, resposta ou assinatura nao confere", "OTP, response or signature does not match", "OTP, respuesta o firma no coincide" } },
    { 2, { "Token inativo", "Token inactive", "Token inactivo" } },
    { 3, { "Token bloqueado", "Token blocked", "Token bloqueado" } },
    { 4, { "Token expirado", "Token expired", "Token caducado" } },
    { 5, { "OTP ja utilizado", "OTP already used", "OTP ya utilizado" } },
    { 6, { "Arquivo de chaves nao decripta com estas chaves ou serie", "Key file does not decrypt with these keys or serial", "El archivo de claves no se descifra con estas claves o serie" } },
    { 7, { "Operacao invalida para este modelo de token", "Operation not valid for this token model", "Operacion no valida para este modelo de token" } },
    { 8, { "Nenhum desafio pendente, ou o desafio expirou", "No pending challenge, or it expired", "Ningun desafio pendiente, o ha caducado" } },
    { 9, { "HSM nao habilitado ou sem parametros", "HSM not enabled or its parameters missing", "HSM no habilitado o sin parametros" } },
    { 10, { "Blob invalido", "Invalid blob", "Blob invalido" } },
    { 11, { "Argumento invalido", "Invalid argument", "Argumento invalido" } },
    { 12, { "Cartao sem desafios restantes", "Card has no challenges left", "Tarjeta sin desafios restantes" } },
    { 31, { "Parametro de colunas do cartao invalido", "Invalid card columns parameter", "Parametro de columnas de la tarjeta invalido" } },
    { 32, { "Parametro de letras do cartao invalido", "Invalid card letters parameter", "Parametro de letras de la tarjeta invalido" } },
    { 33, { "Modo de autenticacao invalido", "Invalid authentication mode", "Modo de autenticacion invalido" } },
    { 34, { "Tamanho do OTP invalido", "Invalid OTP size", "Tamano del OTP invalido" } },
    { 35, { "Parametro de desbloqueio invalido", "Invalid unblock parameter", "Parametro de desbloqueo invalido" } },
    { 36, { "Horas para desbloqueio invalidas", "Invalid unblock hours", "Horas para desbloqueo invalidas" } },
    { 37, { "Minutos para desbloqueio invalidos", "Invalid unblock minutes", "Minutos para desbloqueo invalidos" } },
    { 53, { "Buffer de saida pequeno demais", "Output buffer too small", "Buffer de salida demasiado pequeno" } },
    { 56, { "Constante de geracao do aplicativo movel invalida", "Invalid mobile app generation constant", "Constante de generacion de la aplicacion movil invalida" } },
    { 61, { "Janela de sincronismo invalida", "Invalid synchronisation window", "Ventana de sincronizacion invalida" } },
    { 62, { "Janela do OTP invalida", "Invalid OTP window", "Ventana del OTP invalida" } },
    { 63, { "Janela de assinatura invalida", "Invalid signature window", "Ventana de firma invalida" } },
    { 64, { "Fuso horario invalido", "Invalid GMT difference", "Huso horario invalido" } },
    { 65, { "Numero maximo de erros invalido", "Invalid maximum number of errors", "Numero maximo de errores invalido" } },
    { 66, { "Janela de autenticacao avancada invalida", "Invalid advanced authentication window", "Ventana de autenticacion avanzada invalida" } },
};

void RalroniaErrorMessage(int code, char *out, int size, int language)
{
    static const char *unknown[3] = { "Erro desconhecido (%d)", "Unknown error (%d)", "Error desconocido (%d)" };
    int l = language >= 0 && language <= 2 ? language : 0;
    for (size_t i = 0; i < sizeof messages / sizeof *messages; i++)
        if (messages[i].code == code) {
            snprintf(out, size, "%s", messages[i].text[l]);
            return;
        }
    snprintf(out, size, unknown[l], code);
}
ALIAS(BRTErrorMessage, RalroniaErrorMessage)

void BRTMensagemErro(int code, char *out, int size) { RalroniaErrorMessage(code, out, size, 0); }

/* ---------- import a token ---------- */

int RalroniaDecryptKeyFile(const char *serial, const char *file, const char *transport_key, const char *additional_key,
                           int *model, char *out, int *len)
{
    unsigned char pt[40], key[512], chk[4], ser[12] = { 0 };
    size_t tl = strlen(transport_key), al = strlen(additional_key);
    if (strlen(file) != 80 || unhex(file, 80, pt) || tl + al > sizeof key || strlen(serial) > 12)
        return 6;
    memcpy(key, transport_key, tl);
    memcpy(key + tl, additional_key, al);
    xor_stream(key, tl + al, pt, 40);
    check_value(pt, 36, chk);
    memcpy(ser, serial, strlen(serial));
    if (memcmp(chk, pt + 36, 4) || memcmp(ser, pt + 1, 12) || pt[0] < 1 || pt[0] > 9)
        return 6;
    int need = pt[0] <= 2 ? 2 * (TRANSPORT + 4) : 2 * (REC + 4);
    if (*len < need) {
        *len = need;
        return 53;
    }
    if (pt[0] <= 2) {
        unsigned char raw[TRANSPORT + 4] = { 0 };
        memcpy(raw, pt, 36);
        check_value(raw, TRANSPORT, raw + TRANSPORT);
        tohex(raw, sizeof raw, out);
        out[need] = 0;
    } else {
        tok t;
        new_token(&t, pt[0], pt + 1, pt + 13, g16(pt + 33), pt[35]);
        store(&t, (unsigned char *)out);
    }
    *model = pt[0];
    *len = need;
    return 0;
}
ALIAS(BRTDecriptaArquivoChaves, RalroniaDecryptKeyFile)

int RalroniaTokenModel(const char *blob, int *model)
{
    tok t;
    int rc = load((const unsigned char *)blob, &t, 0);
    if (!rc)
        *model = t.b[R_MODEL];
    return rc;
}
ALIAS(BRTModeloToken, RalroniaTokenModel)

/* ---------- OTP and resynchronisation ---------- */

int RalroniaGenOTP(unsigned char *blob, char *otp)
{
    tok t;
    char code[12];
    int rc = load(blob, &t, 1);
    if (!rc) {
        totp(&t, now_step(&t, time(NULL)), code);
        memcpy(otp, code, strlen(code));
    }
    return rc;
}
ALIAS(BRTGeraOTP, RalroniaGenOTP)

int RalroniaCheckOTP(unsigned char *blob, const char *otp) { WITH_TOKEN(blob, 1, check_otp(t, otp, -1, 0)); }
ALIAS(BRTValidaOTP, RalroniaCheckOTP)

int RalroniaSyncCheckOTP(unsigned char *blob, int window, const char *otp) { WITH_TOKEN(blob, 1, check_otp(t, otp, window, 1)); }
ALIAS(BRTValidaOTPSinc, RalroniaSyncCheckOTP)

static int change_otp_size(tok *t, int size)
{
    if (size < 4 || size > 10)
        return 34;
    t->b[R_OTPSIZE] = size;
    return 0;
}
int RalroniaChangeOTPSize(unsigned char *blob, int size) { WITH_TOKEN(blob, 0, change_otp_size(t, size)); }
ALIAS(BRTAlteraTamOTP, RalroniaChangeOTPSize)

static int open_window(tok *t, int range)
{
    p32(t->b + R_WINDOW, (uint32_t)range);
    return 0;
}
int RalroniaOpenTokenWindow(unsigned char *blob, int range) { WITH_TOKEN(blob, 0, open_window(t, range)); }
ALIAS(BRTAbreJanelaToken, RalroniaOpenTokenWindow)

static int reset_drift(tok *t)
{
    p32(t->b + R_DRIFT, 0);
    return 0;
}
int RalroniaResetTimeDrift(unsigned char *blob) { WITH_TOKEN(blob, 0, reset_drift(t)); }
ALIAS(BRTZeraDesvio, RalroniaResetTimeDrift)

static int sync_token(tok *t, const char *otp1, const char *otp2)
{
    time_t now = time(NULL);
    parms p = parms_of(family_of(t->b[R_MODEL]));
    long window = p.sig_window; /* the otp_window in families without a signature window */
    int64_t centre = now_step(t, now), k = window / otp_step(t);
    char c1[12], c2[12];
    for (int64_t s = centre - k; s < centre + k; s++) {
        totp(t, s, c1);
        totp(t, s + 1, c2);
        if (!strcmp(c1, otp1) && !strcmp(c2, otp2)) {
            p32(t->b + R_DRIFT, (uint32_t)(int32_t)((s + 1 - (int64_t)now / otp_step(t)) * otp_step(t)));
            p32(t->b + R_LASTSTEP, (uint32_t)(s + 1));
            return 0;
        }
    }
    return 1;
}
int RalroniaSyncToken(unsigned char *blob, const char *otp1, const char *otp2) { WITH_TOKEN(blob, 1, sync_token(t, otp1, otp2)); }
ALIAS(BRTSincronizaToken, RalroniaSyncToken)

/* ---------- token life ---------- */

static int activate(tok *t, int on)
{
    t->b[R_STATUS] = on ? ACTIVE : INACTIVE;
    if (on) {
        p32(t->b + R_ACTIVATION, (uint32_t)time(NULL));
        t->b[R_AUTHERR] = 0;
        if (!is_card(t))
            t->b[R_SIGNERR] = 0;
    }
    return 0;
}
int RalroniaActivateToken(unsigned char *blob, int on) { WITH_TOKEN(blob, 0, activate(t, on)); }
ALIAS(BRTAtivacaoToken, RalroniaActivateToken)

static int block(tok *t, int on)
{
    if (on) {
        t->b[R_STATUS] = BLOCK_MANUAL;
        p32(t->b + R_BLOCK, (uint32_t)time(NULL));
        return 0;
    }
    t->b[R_STATUS] = ACTIVE;
    t->b[R_AUTHERR] = 0;
    if (!is_card(t))
        t->b[R_SIGNERR] = 0;
    return 0;
}
int RalroniaBlockToken(unsigned char *blob, int on) { WITH_TOKEN(blob, 0, block(t, on)); }
ALIAS(BRTBloqueioToken, RalroniaBlockToken)

static int expiration(tok *t, int months, int day, int month, int year)
{
    time_t now = time(NULL);
    struct tm tm;
    gmtime_r(&now, &tm);
    if (months > 0) {
        tm.tm_mon += months;
    } else {
        memset(&tm, 0, sizeof tm);
        tm.tm_mday = day, tm.tm_mon = month - 1, tm.tm_year = year - 1900;
    }
    time_t when = timegm(&tm);
    if (months <= 0 && (tm.tm_mday != day || tm.tm_mon != month - 1 || tm.tm_year != year - 1900 || year < 1970))
        return 11;
    p32(t->b + R_EXPIRY, (uint32_t)when);
    return 0;
}
int RalroniaTokenExpiration(unsigned char *blob, int months, int day, int month, int year) { WITH_TOKEN(blob, 0, expiration(t, months, day, month, year)); }
ALIAS(BRTExpiracaoToken, RalroniaTokenExpiration)

/* ---------- parameters ---------- */

void JvRalroniaReadParmsCard100(unsigned char *o) { read_parms(F_CARD100, o); }
void JvRalroniaReadParmsCard200(unsigned char *o) { read_parms(F_CARD200, o); }
void JvRalroniaReadParmsMobile200(unsigned char *o) { read_parms(F_MOBILE200, o); }
void JvBRTLeParametrosSafeMOBILE_IPT(unsigned char *o) { read_parms(F_DESK110, o); }
void JvRalroniaReadParmsMobile100(unsigned char *o) { read_parms(F_MOBILE100, o); }
void JvRalroniaReadParmsMobile50(unsigned char *o) { read_parms(F_MOBILE50, o); }
void JvRalroniaReadParmsDevice200(unsigned char *o) { read_parms(F_DEVICE200, o); }
ALIAS(JvBRTLeParametrosSafeCARD, JvRalroniaReadParmsCard100)
ALIAS(JvBRTLeParametrosSafeCARD_OTP, JvRalroniaReadParmsCard200)
ALIAS(JvBRTLeParametrosSafeMOBILE, JvRalroniaReadParmsMobile200)
ALIAS(JvBRTLeParametrosSafeMOBILE_SMSVOICE, JvRalroniaReadParmsMobile100)
ALIAS(JvBRTLeParametrosSafeMOBILE_VIRTUAL, JvRalroniaReadParmsMobile50)
ALIAS(JvBRTLeParametrosSafeSIGNATURE, JvRalroniaReadParmsDevice200)

int JvRalroniaWriteParmsCard100(const unsigned char *i, int mem) { return write_parms(F_CARD100, i, mem); }
int JvRalroniaWriteParmsCard200(const unsigned char *i, int mem) { return write_parms(F_CARD200, i, mem); }
int JvRalroniaWriteParmsMobile200(const unsigned char *i, int mem) { return write_parms(F_MOBILE200, i, mem); }
int JvBRTGravaParametrosSafeMOBILE_IPT(const unsigned char *i, int mem) { return write_parms(F_DESK110, i, mem); }
int JvRalroniaWriteParmsMobile100(const unsigned char *i, int mem) { return write_parms(F_MOBILE100, i, mem); }
int JvRalroniaWriteParmsMobile50(const unsigned char *i, int mem) { return write_parms(F_MOBILE50, i, mem); }
int JvRalroniaWriteParmsDevice200(const unsigned char *i, int mem) { return write_parms(F_DEVICE200, i, mem); }
ALIAS(JvBRTGravaParametrosSafeCARD, JvRalroniaWriteParmsCard100)
ALIAS(JvBRTGravaParametrosSafeCARD_OTP, JvRalroniaWriteParmsCard200)
ALIAS(JvBRTGravaParametrosSafeMOBILE, JvRalroniaWriteParmsMobile200)
ALIAS(JvBRTGravaParametrosSafeMOBILE_SMSVOICE, JvRalroniaWriteParmsMobile100)
ALIAS(JvBRTGravaParametrosSafeMOBILE_VIRTUAL, JvRalroniaWriteParmsMobile50)
ALIAS(JvBRTGravaParametrosSafeSIGNATURE, JvRalroniaWriteParmsDevice200)

/* ---------- token information ---------- */

enum { L_CARD100, L_CARD200, L_MOBILE200, L_DEVICE200, L_DESK110 };

static void put_date(unsigned char *o, uint32_t when)
{
    if (!when)
        return;
    time_t w = when;
    struct tm tm;
    gmtime_r(&w, &tm);
    strftime((char *)o, 20, "%Y%m%dT%H%M%SZ", &tm);
}

static int read_info(const unsigned char *blob, unsigned char *o, int layout, int model_a, int model_b)
{
    tok t;
    int rc = load(blob, &t, 0);
    if (rc)
        return rc;
    const unsigned char *b = t.b;
    if (b[R_MODEL] != model_a && b[R_MODEL] != model_b)
        return 7;
    static const int dates[7] = { R_EXPIRY, R_ACTIVATION, R_BLOCK, R_OKAUTH, R_ERRAUTH, R_OKSIGN, R_ERRSIGN };
    uint32_t window = g32(b + R_WINDOW) / 60;
    memcpy(o, b + R_SERIAL, 12);
    if (layout == L_CARD100) {
        memcpy(o + 12, b + R_ENVSERIAL, 12);
        o[24] = b[R_AUTHERR];
        o[25] = b[R_STATUS];
        for (int i = 0; i < 5; i++)
            put_date(o + 26 + 20 * i, g32(b + dates[i]));
        p32(o + 126, g16(b + R_CAPACITY));
        p32(o + 130, g16(b + R_REMAINING));
    } else if (layout == L_CARD200) {
        o[12] = b[R_AUTHERR];
        o[13] = b[R_STATUS];
        for (int i = 0; i < 5; i++)
            put_date(o + 14 + 20 * i, g32(b + dates[i]));
        memcpy(o + 114, b + R_OTPSTEP, 2);
        o[116] = b[R_OTPSIZE];
        o[117] = window > 255 ? 255 : window;
        memcpy(o + 118, b + R_DRIFT, 4);
    } else {
        o[12] = b[R_AUTHERR];
        o[13] = b[R_SIGNERR];
        o[14] = b[R_STATUS];
        for (int i = 0; i < 7; i++)
            put_date(o + 15 + 20 * i, g32(b + dates[i]));
        memcpy(o + 155, b + R_OTPSTEP, 2);
        o[157] = b[R_OTPSIZE];
        memcpy(o + 158, b + R_SIGSTEP, 2);
        o[160] = b[R_SIGSIZE];
        o[161] = window > 255 ? 255 : window;
        memcpy(o + 162, b + R_DRIFT, 4);
        o[166] = 0; /* PIN size: the record keeps none */
        if (layout == L_MOBILE200) {
            memcpy(o + 167, b + R_RESPSTEP, 2);
            o[169] = b[R_RESPSIZE];
            o[170] = b[R_CHALSIZE];
        } else if (layout == L_DEVICE200) {
            o[166] = b[R_RESPSIZE];
            o[167] = b[R_CHALSIZE];
        }
    }
    return 0;
}

int JvRalroniaReadInfosCard100(const unsigned char *b, unsigned char *o) { return read_info(b, o, L_CARD100, 2, 2); }
int JvRalroniaReadInfosCard200(const unsigned char *b, unsigned char *o) { return read_info(b, o, L_CARD200, 5, 5); }
int JvRalroniaReadInfosMobile200(const unsigned char *b, unsigned char *o) { return read_info(b, o, L_MOBILE200, 3, 3); }
int JvRalroniaReadInfosMobile100(const unsigned char *b, unsigned char *o) { return read_info(b, o, L_CARD200, 7, 7); }
int JvRalroniaReadInfosMobile50(const unsigned char *b, unsigned char *o) { return read_info(b, o, L_CARD200, 8, 8); }
int JvRalroniaReadInfosDevice200(const unsigned char *b, unsigned char *o) { return read_info(b, o, L_DEVICE200, 4, 9); }
int JvBRTLeInfosSafeMOBILE_IPT(const unsigned char *b, unsigned char *o) { return read_info(b, o, L_DESK110, 6, 6); }
ALIAS(JvRalroniaReadInfosCard100Ext, JvRalroniaReadInfosCard100)
ALIAS(JvBRTLeInfosSafeCARD, JvRalroniaReadInfosCard100)
ALIAS(JvBRTLeInfosSafeCARDExt, JvRalroniaReadInfosCard100)
ALIAS(JvBRTLeInfosSafeCARD_OTP, JvRalroniaReadInfosCard200)
ALIAS(JvBRTLeInfosSafeMOBILE, JvRalroniaReadInfosMobile200)
ALIAS(JvBRTLeInfosSafeMOBILE_SMSVOICE, JvRalroniaReadInfosMobile100)
ALIAS(JvBRTLeInfosSafeMOBILE_VIRTUAL, JvRalroniaReadInfosMobile50)
ALIAS(JvBRTLeInfosSafeSIGNATURE, JvRalroniaReadInfosDevice200)

/* ---------- Card100 grid card ---------- */

static int load_transport(const unsigned char *blob, int model, const char *serial, unsigned char *raw)
{
    unsigned char chk[4], ser[12] = { 0 };
    if (!blob || strlen((const char *)blob) != 2 * (TRANSPORT + 4) || unhex((const char *)blob, 2 * (TRANSPORT + 4), raw))
        return 10;
    check_value(raw, TRANSPORT, chk);
    if (memcmp(chk, raw + TRANSPORT, 4))
        return 10;
    memcpy(ser, serial, strnlen(serial, 12));
    return raw[0] == model && !memcmp(raw + 1, ser, 12) && strlen(serial) <= 12 ? 0 : 6;
}

static int gen_card100(const char *card_serial, const unsigned char *card, const char *envelope_serial,
                       const unsigned char *envelope, unsigned char *out, int ext)
{
    unsigned char c[TRANSPORT + 4], e[TRANSPORT + 4];
    int rc = load_transport(card, 2, card_serial, c);
    if (!rc)
        rc = load_transport(envelope, 1, envelope_serial, e);
    if (rc)
        return rc;
    tok t;
    new_token(&t, 2, c + 1, c + 13, g16(c + 33), c[35]);
    memcpy(t.b + R_ENVSERIAL, e + 1, 12);
    p16(t.b + R_CAPACITY, 100);
    p16(t.b + R_REMAINING, 100);
    if (ext)
        t.len = 2 * (EXT + 4);
    store(&t, out);
    return 0;
}
int RalroniaGenCard100Blob(const char *cs, const unsigned char *c, const char *es, const unsigned char *e, unsigned char *o) { return gen_card100(cs, c, es, e, o, 0); }
int RalroniaGenCARD100BlobExt(const char *cs, const unsigned char *c, const char *es, const unsigned char *e, unsigned char *o) { return gen_card100(cs, c, es, e, o, 1); }
ALIAS(BRTGeraBlobSafeCARD, RalroniaGenCard100Blob)
ALIAS(BRTGeraBlobSafeCARDExt, RalroniaGenCARD100BlobExt)

static int convert(const unsigned char *in, unsigned char *out, int from, int to)
{
    tok t;
    int rc = load(in, &t, 0);
    if (rc || t.len != 2 * (from + 4))
        return rc ? rc : 10;
    t.len = 2 * (to + 4);
    store(&t, out);
    return 0;
}
int RalroniaSimpleToExtBlobConversion(const unsigned char *in, unsigned char *out) { return convert(in, out, REC, EXT); }
int RalroniaExtToSimpleBlobConversion(const unsigned char *in, unsigned char *out) { return convert(in, out, EXT, REC); }
ALIAS(BRTConverteBlobSimplesParaExt, RalroniaSimpleToExtBlobConversion)
ALIAS(BRTConverteBlobExtParaSimples, RalroniaExtToSimpleBlobConversion)

/* out: 0-3 column, 4-19 letters, 20-29 coded keyboard */
static int card_challenge(tok *t, unsigned char *out)
{
    if (t->b[R_MODEL] != 2)
        return 7;
    int remaining = g16(t->b + R_REMAINING);
    if (!remaining)
        return 12;
    parms p = parms_of(F_CARD100);
    unsigned char r[32];
    char ch[20] = { 0 };
    RAND_bytes(r, sizeof r);
    ch[0] = 'A' + r[0] % p.columns;
    for (int i = 0; i < p.letters; i++)
        ch[1 + i] = 'A' + r[1 + i] % 26;
    char keyboard[10] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9' };
    for (int i = 9; i > 0; i--) {
        int j = r[20 + i] % (i + 1);
        char k = keyboard[i];
        keyboard[i] = keyboard[j], keyboard[j] = k;
    }
    out[0] = ch[0];
    memcpy(out + 4, ch + 1, p.letters);
    memcpy(out + 20, keyboard, 10);
    set_challenge(t, CH_CARD, ch, 1 + p.letters, time(NULL));
    p16(t->b + R_REMAINING, remaining - 1);
    return 0;
}
int JvRalroniaGenCard100Challenge(unsigned char *blob, unsigned char *out) { WITH_TOKEN(blob, 0, card_challenge(t, out)); }
ALIAS(JvBRTGeraDesafioSafeCARD, JvRalroniaGenCard100Challenge)

/* ---------- Device200 commands ---------- */

/* blink frame: command | payload | first 4 bytes of HMAC-SHA1(key, command | payload) */
static int frame(const tok *t, int cmd, const unsigned char *payload, int plen, unsigned char *out, int *cap)
{
    int n = 1 + plen + 4;
    if (n > *cap) {
        *cap = n;
        return 53;
    }
    unsigned char key[20], mac[20];
    unsigned int ml;
    out[0] = cmd;
    memcpy(out + 1, payload, plen);
    HMAC(EVP_sha1(), key, token_key(t, key), out, 1 + plen, mac, &ml);
    memcpy(out + 1 + plen, mac, 4);
    *cap = n;
    return 0;
}

static int signing_cmd(tok *t, int transaction, int count, const int64_t *values, unsigned char *out, int *len)
{
    if (!is_device(t))
        return 7;
    if (count && !values)
        return 11;
    unsigned char payload[2 + 8 * 255];
    payload[0] = transaction;
    payload[1] = count;
    for (int i = 0; i < count; i++) {
        p32(payload + 2 + 8 * i, (uint32_t)((uint64_t)values[i] >> 32));
        p32(payload + 6 + 8 * i, (uint32_t)values[i]);
    }
    int rc = frame(t, 0x10, payload, 2 + 8 * count, out, len);
    if (rc)
        return rc;
    char expected[12];
    digits_of(t, out, *len, t->b[R_SIGSIZE], expected);
    set_challenge(t, CH_SIGN, expected, strlen(expected), time(NULL));
    return 0;
}
int RalroniaGenSigningCmd(unsigned char *blob, signed char transaction, signed char count, const int64_t *values, unsigned char *out, int *len)
{
    WITH_TOKEN(blob, 1, signing_cmd(t, transaction & 0xFF, count & 0xFF, values, out, len));
}
ALIAS(BRTGeraComandoAssinatura, RalroniaGenSigningCmd)

static int check_signature(tok *t, const char *signature)
{
    time_t now = time(NULL);
    if (!is_device(t))
        return 7;
    parms p = parms_of(F_DEVICE200);
    int rc = gate(t, &p, now);
    if (rc)
        return rc;
    if (t->b[R_CHTYPE] != CH_SIGN)
        return 8;
    rc = account(t, &p, strcmp(signature, (const char *)t->b + R_CHDATA) ? 1 : 0, 1, now);
    if (!rc)
        clear_challenge(t);
    return rc;
}
int RalroniaCheckSignature(unsigned char *blob, const char *signature) { WITH_TOKEN(blob, 0, check_signature(t, signature)); }
ALIAS(BRTValidaAssinatura, RalroniaCheckSignature)

int RalroniaGenMgmtCmd(unsigned char *blob, signed char command, unsigned char *out, int *len)
{
    tok t;
    int rc = load(blob, &t, 1);
    if (rc)
        return rc;
    if (!is_device(&t))
        return 7;
    unsigned char payload[5];
    int plen = 0;
    if (command == 2) {
        p32(payload, (uint32_t)time(NULL));
        payload[4] = (unsigned char)parms_of(F_DEVICE200).gmt;
        plen = 5;
    } else if (command != 1 && command != 3) {
        return 11;
    }
    return frame(&t, command, payload, plen, out, len);
}
ALIAS(BRTGeraComandoGerenciamento, RalroniaGenMgmtCmd)

/* ---------- mobile token ---------- */

static int define_dna(tok *t, const char *hex)
{
    size_t n = strlen(hex);
    unsigned char dna[8];
    if (is_card(t))
        return 7;
    if (!n || n % 2 || n > 16 || unhex(hex, n, dna))
        return 11;
    memcpy(t->b + R_DNA, dna, n / 2);
    t->b[R_DNALEN] = n / 2;
    return 0;
}
int RalroniaDefineMobileDNA(unsigned char *blob, const char *dna) { WITH_TOKEN(blob, 0, define_dna(t, dna)); }
ALIAS(BRTDefineDNASafeMOBILE, RalroniaDefineMobileDNA)

int RalroniaGenMobileMgmtAPIBlob(const unsigned char *blob, const char *transport_key, int generation, char *out, int *len)
{
    tok t;
    int rc = load(blob, &t, 1);
    if (rc)
        return rc;
    if (!is_mobile(&t))
        return 7;
    if (*len < 80) {
        *len = 80;
        return 53;
    }
    unsigned char pt[40];
    pt[0] = generation;
    memcpy(pt + 1, t.b + R_SERIAL, 32);
    memcpy(pt + 33, t.b + R_OTPSTEP, 2);
    pt[35] = t.b[R_OTPSIZE];
    check_value(pt, 36, pt + 36);
    xor_stream((const unsigned char *)transport_key, strlen(transport_key), pt, 40);
    tohex(pt, 40, out);
    *len = 80;
    return 0;
}
ALIAS(BRTGeraBlobSafeMOBILEServerAPI, RalroniaGenMobileMgmtAPIBlob)

static int check_mobile_signature(tok *t, const char *values, const char *signature)
{
    time_t now = time(NULL);
    if (!is_mobile(t))
        return 7;
    parms p = parms_of(family_of(t->b[R_MODEL]));
    int rc = gate(t, &p, now);
    if (rc)
        return rc;
    unsigned char key[20], mac[20];
    unsigned int ml;
    char hex[17];
    HMAC(EVP_sha1(), key, token_key(t, key), (const unsigned char *)values, strlen(values), mac, &ml);
    tohex(mac, 8, hex);
    return account(t, &p, strcasecmp(hex, signature) ? 1 : 0, 1, now);
}
int RalroniaCheckMobileSignature(unsigned char *blob, const char *values, const char *signature) { WITH_TOKEN(blob, 1, check_mobile_signature(t, values, signature)); }
ALIAS(BRTValidaAssinaturaSafeMOBILE, RalroniaCheckMobileSignature)

/* ---------- challenge=response ---------- */

static int challenge_gen(tok *t, char *out, int *len)
{
    if (!has_challenge_response(t))
        return 7;
    int n = t->b[R_CHALSIZE] && t->b[R_CHALSIZE] <= 20 ? t->b[R_CHALSIZE] : 8;
    if (*len < n) {
        *len = n;
        return 53;
    }
    char ch[20];
    random_digits(ch, n);
    memcpy(out, ch, n);
    *len = n;
    set_challenge(t, CH_RESPONSE, ch, n, time(NULL));
    return 0;
}
int RalroniaChallengeGen(unsigned char *blob, char *out, int *len) { WITH_TOKEN(blob, 0, challenge_gen(t, out, len)); }
ALIAS(BRTGeraDesafio, RalroniaChallengeGen)

static int set_challenge_text(tok *t, const char *in, int len)
{
    if (!has_challenge_response(t))
        return 7;
    if (!in)
        return 11;
    int n = 0;
    while (n < len && in[n])
        if (!isdigit((unsigned char)in[n++]))
            return 11;
    if (!n || n > 20)
        return 11;
    set_challenge(t, CH_RESPONSE, in, n, time(NULL));
    return 0;
}
int RalroniaSetChallenge(unsigned char *blob, const char *in, int *len) { WITH_TOKEN(blob, 0, set_challenge_text(t, in, *len)); }
ALIAS(BRTDefineDesafio, RalroniaSetChallenge)

static int challenge_cmd(tok *t, unsigned char *out, int *out_len, char *challenge, int *challenge_len)
{
    int rc = challenge_gen(t, challenge, challenge_len);
    return rc ? rc : frame(t, 0x20, (const unsigned char *)challenge, *challenge_len, out, out_len);
}
int RalroniaChallengeResponseCmdGen(unsigned char *blob, unsigned char *out, int *out_len, char *challenge, int *challenge_len)
{
    WITH_TOKEN(blob, 1, challenge_cmd(t, out, out_len, challenge, challenge_len));
}
ALIAS(BRTGeraComandoDesafioResposta, RalroniaChallengeResponseCmdGen)

static int check_response(tok *t, const char *response)
{
    time_t now = time(NULL);
    if (!has_challenge_response(t))
        return 7;
    parms p = parms_of(family_of(t->b[R_MODEL]));
    int rc = gate(t, &p, now);
    if (rc)
        return rc;
    if (t->b[R_CHTYPE] != CH_RESPONSE)
        return 8;
    if (p.adv_window && now - (time_t)g32(t->b + R_CHTIME) > p.adv_window) {
        clear_challenge(t);
        return 8;
    }
    char expected[12];
    const char *ch = (const char *)t->b + R_CHDATA;
    digits_of(t, (const unsigned char *)ch, strnlen(ch, 20), t->b[R_RESPSIZE], expected);
    rc = account(t, &p, strcmp(expected, response) ? 1 : 0, 0, now);
    if (!rc)
        clear_challenge(t);
    return rc;
}
int RalroniaCheckResponse(unsigned char *blob, const char *response) { WITH_TOKEN(blob, 1, check_response(t, response)); }
ALIAS(BRTValidaDesafioResposta, RalroniaCheckResponse)

/* ---------- MS-CHAP v2 (RFC 2759) ---------- */

static void des_7(const unsigned char *k7, const unsigned char *in, unsigned char *out)
{
    DES_cblock key;
    DES_key_schedule ks;
    key[0] = k7[0] >> 1;
    for (int i = 1; i < 7; i++)
        key[i] = (unsigned char)(((k7[i - 1] & ((1 << i) - 1)) << (7 - i)) | (k7[i] >> (i + 1)));
    key[7] = k7[6] & 0x7F;
    for (int i = 0; i < 8; i++)
        key[i] <<= 1;
    DES_set_odd_parity(&key);
    DES_set_key_unchecked(&key, &ks);
    DES_ecb_encrypt((const_DES_cblock *)in, (DES_cblock *)out, &ks, DES_ENCRYPT);
}

static void nt_response(const unsigned char *challenge_hash, const char *password, unsigned char *hash, unsigned char *resp)
{
    unsigned char u[512] = { 0 }, z[21] = { 0 };
    size_t n = strlen(password) > 255 ? 255 : strlen(password);
    for (size_t i = 0; i < n; i++)
        u[2 * i] = password[i];
    MD4(u, 2 * n, hash);
    memcpy(z, hash, 16);
    for (int i = 0; i < 3; i++)
        des_7(z + 7 * i, challenge_hash, resp + 8 * i);
}

static int check_mschap(tok *t, const unsigned char *nt, const unsigned char *auth_ch, const unsigned char *peer_ch,
                        const char *user, const char *fixed, char *out)
{
    static const char magic1[] = "Magic server to client signing constant";
    static const char magic2[] = "Pad to make it do more than one iteration";
    time_t now = time(NULL);
    if (is_card(t))
        return 7;
    if (!nt || !auth_ch || !peer_ch || !user || !fixed)
        return 11;
    parms p = parms_of(family_of(t->b[R_MODEL]));
    int rc = gate(t, &p, now);
    if (rc)
        return rc;
    unsigned char buf[32 + 256], ch_hash[20], hash[16], resp[24], digest[20];
    size_t ul = strnlen(user, 256);
    memcpy(buf, peer_ch, 16);
    memcpy(buf + 16, auth_ch, 16);
    memcpy(buf + 32, user, ul);
    SHA1(buf, 32 + ul, ch_hash);
    long window = p.otp_window + g32(t->b + R_WINDOW);
    p32(t->b + R_WINDOW, 0);
    int64_t centre = now_step(t, now), k = window / otp_step(t), last = g32(t->b + R_LASTSTEP);
    char password[300], code[12];
    rc = 1;
    for (int64_t s = centre - k; s <= centre + k && rc; s++) {
        totp(t, s, code);
        snprintf(password, sizeof password, "%s%s", fixed, code);
        nt_response(ch_hash, password, hash, resp);
        if (memcmp(resp, nt, 24))
            continue;
        if (s <= last) {
            rc = 5;
            continue;
        }
        rc = 0;
        p32(t->b + R_LASTSTEP, (uint32_t)s);
        unsigned char hh[16], d[16 + 24 + 41];
        MD4(hash, 16, hh);
        memcpy(d, hh, 16);
        memcpy(d + 16, resp, 24);
        memcpy(d + 40, magic1, 39);
        SHA1(d, 79, digest);
        memcpy(d, digest, 20);
        memcpy(d + 20, ch_hash, 8);
        memcpy(d + 28, magic2, 41);
        SHA1(d, 69, digest);
        out[0] = 'S', out[1] = '=';
        tohex(digest, 20, out + 2);
    }
    return account(t, &p, rc, 0, now);
}
int RalroniaCheckOTPMSChapV2(unsigned char *blob, const unsigned char *nt, const unsigned char *auth_ch, const unsigned char *peer_ch,
                             const char *user, const char *fixed, char *out)
{
    WITH_TOKEN(blob, 1, check_mschap(t, nt, auth_ch, peer_ch, user, fixed, out));
}
ALIAS(BRTValidaOTPMSChapV2, RalroniaCheckOTPMSChapV2)

/* ---------- HSM (the device itself is not rebuilt) ---------- */

int RalroniaWriteParmsHSM(const char *path, int slot, const char *key_name, const char *password, int mem)
{
    ensure_loaded();
    struct hsm h = { 1, slot, "", "", "" };
    size_t n = 0;
    for (const char *c = path; *c && n < sizeof h.path - 1; c++)
        if (*c != '\\')
            h.path[n++] = *c;
        else if (c == path || c[-1] != '\\')
            h.path[n++] = '/';
    snprintf(h.key, sizeof h.key, "%s", key_name);
    snprintf(h.pw, sizeof h.pw, "%s", password);
    hsm_cur = h;
    if (mem)
        return 0;
    hsm_saved = h;
    return save_registry();
}
ALIAS(BRTGravaParametrosHSM, RalroniaWriteParmsHSM)

int RalroniaReadParmsHSM(int *slot, char *path, int path_size, char *key_name, int key_size)
{
    ensure_loaded();
    if (!hsm_cur.set)
        return 0;
    *slot = hsm_cur.slot;
    snprintf(path, path_size, "%s", hsm_cur.path);
    snprintf(key_name, key_size, "%s", hsm_cur.key);
    return 1;
}
ALIAS(BRTLeParametrosHSM, RalroniaReadParmsHSM)

int RalroniaEnableHSM(int on)
{
    hsm_enabled = on;
    return 0;
}
ALIAS(BRTHabilitaHSM, RalroniaEnableHSM)

int RalroniaBlobConversionHSM(const unsigned char *in, unsigned char *out)
{
    tok t;
    strcpy((char *)out, (const char *)in);
    int rc = load(in, &t, 0);
    if (rc || t.b[R_HSM])
        return rc;
    ensure_loaded();
    if (!hsm_enabled || !hsm_ready())
        return 9;
    t.b[R_HSM] = 1;
    t.wrapped = 1;
    store(&t, out);
    return 0;
}
ALIAS(BRTConverteBlobHSM, RalroniaBlobConversionHSM)
