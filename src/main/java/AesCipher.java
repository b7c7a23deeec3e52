public final class AesCipher {
  private int keyWords = AesTables.keyBytes.length / 4;
  private int roundCount = keyWords + 6;
  private int keyOffset;
  private static AesTables tables = null;
  private byte[] roundKeys;

  // loads a 128-bit array into a 4x4 form
  public static final void loadState(byte[][] state, byte[] input) {
    int j = 0;
    for (int i = 0; i < 4; i++) {
      for (int row = 0; row < 4; row++) {
        state[row][i] = input[j++];
      }
    }
  }

  // stores a 4x4 state back into a 128-bit array
  public static final void storeState(byte[] output, byte[][] state) {
    int j = 0;
    for (int i = 0; i < 4; i++) {
      for (int row = 0; row < 4; row++) {
        output[j++] = state[row][i];
      }
    }
  }

  // expands the fixed key from AesTables into the round keys
  public AesCipher() {
    if (tables == null) {
      tables = new AesTables();
    }

    roundKeys = new byte[16 * (roundCount + 1)];
    expandKey(AesTables.keyBytes, roundKeys);
  }

  public final void encryptBlock(byte[] input, byte[] output) {

    // start again at the first round key
    keyOffset = 0;

    byte[][] state = new byte[4][4];

    loadState(state, input);
    addRoundKey(state);

    // middle rounds of subBytes, shiftRows, mixColumns, and addRoundKey
    for (int i = 1; i < roundCount; i++) {
      subBytes(state);
      shiftRows(state);
      mixColumns(state);
      addRoundKey(state);
    }

    // final round, without the mixColumns step
    subBytes(state);
    shiftRows(state);
    addRoundKey(state);

    // store the state into an array
    storeState(output, state);
  }

  // expands a key into the set of subkeys
  private final void expandKey(byte[] key, byte[] subKeys) {
    /* copy the initial key into the subkeys */
    int i = 0;
    while (i < 4 * keyWords) {
      subKeys[i] = key[i];
      i++;
    }

    /* generate the rest of the subkeys */
    while (i < 16 * (roundCount + 1)) {
      byte temp[] = new byte[4];

      /* for each of the values we need to generate... */
      int bRound = i / 4;

      /* create a four-byte temporary */
      for (int j = 0; j < 4; j++) {
        temp[j] = subKeys[i - 4 + j];
      }

      if (bRound % keyWords == 0) {
        /* with a rotate, substitute and round constant. */

        /* rotate */
        byte a = temp[0];
        for (int k = 0; k < 4; k++) {
          byte b = (k == 3) ? a : temp[k + 1];
          byte rcon = (k == 0) ? tables.rconValue(bRound / keyWords) : 0;

          temp[k] = (byte) (tables.substitute(b) ^ rcon);
        }
      } else if (keyWords > 6 && bRound % keyWords == 4) {
        /* with a substitute. */

        for (int k = 0; k < 4; k++) {
          temp[k] = tables.substitute(temp[k]);
        }
      }

      /* now do the exclusive-or against the temporary */
      for (int j = 0; j < 4; j++) {
        subKeys[i + j] = (byte) (subKeys[i - 4 * keyWords + j] ^ temp[j]);
      }
      i += 4;
    }
  }

  // substitutes each byte in a state for a value in the sbox array.
  private final void subBytes(byte[][] state) {
    for (int i = 0; i < 4; i++) {
      for (int j = 0; j < 4; j++) {
        state[i][j] = tables.substitute(state[i][j]);
      }
    }
  }

  //rotates the rows of a state by offsets of 0,1,2,3
  private final void shiftRows(byte[][] state) {
    byte[] temp = new byte[4];

    /* we don't shift row 0 */
    for (int i = 1; i < 4; i++) {
      /* rotate row i by i. */
      for (int j = 0; j < 4; j++) {
        temp[j] = state[i][(j + i) % 4];
      }

      for (int k = 0; k < 4; k++) {
        state[i][k] = temp[k];
      }
    }
  }

  // multiplies each column by the AES mix matrix
  private final void mixColumns(byte[][] state) {
    int[] temp = new int[4];

    for (int col = 0; col < 4; col++) {
      temp[0] = (tables.multiply((byte) 2, state[0][col]) ^ tables.multiply((byte) 3, state[1][col]) ^ state[2][col] ^ state[3][col]);

      temp[1] = (state[0][col] ^ tables.multiply((byte) 2, state[1][col]) ^ tables.multiply((byte) 3, state[2][col]) ^ state[3][col]);

      temp[2] = (state[0][col] ^ state[1][col] ^ tables.multiply((byte) 2, state[2][col]) ^ tables.multiply((byte) 3, state[3][col]));

      temp[3] = (tables.multiply((byte) 3, state[0][col]) ^ state[1][col] ^ state[2][col] ^ tables.multiply((byte) 2, state[3][col]));

      for (int row = 0; row < 4; row++) {
        state[row][col] = (byte) temp[row];
      }
    }
  }

  // xors one of the series subkeys against the state
  private final void addRoundKey(byte[][] state) {
    for (int a = 0; a < 4; a++) {
      for (int b = 0; b < 4; b++) {
        state[b][a] = (byte) (state[b][a] ^ roundKeys[keyOffset++]);
      }
    }
  }

  public static final byte[] encrypt(String plain) {
    if (plain == null) {
      return null;
    }

    AesCipher c = new AesCipher();
    byte[] plainBytes = plain.getBytes();
    int pad = 16 - (plainBytes.length % 16);
    byte[] data = new byte[plainBytes.length + pad];

    for (int i = 0; i < data.length; i++) {
      data[i] = (i < plainBytes.length) ? plainBytes[i] : (byte) pad;
    }

    byte[] result = new byte[data.length];
    byte[] block = new byte[16];
    byte[] enc = new byte[16];
    int blocks = data.length / 16;

    for (int k = 0; k < blocks; k++) {
      for (int i = 0; i < 16; i++) {
        block[i] = data[(k * 16) + i];
      }
      c.encryptBlock(block, enc);

      for (int i = 0; i < 16; i++) {
        result[(k * 16) + i] = enc[i];
      }
    }
    return result;
  }
}
